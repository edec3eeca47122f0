package cz.melderio.cvut.testit.helpers;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import cz.melderio.cvut.testit.TestItApplication;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose answer is a JSON array. It puts itself on the application's shared request
 * queue, so creating it is enough to send it.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

	public JsonArrayRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Context context) {
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(),
				listener, errorListener);
		((TestItApplication) context.getApplicationContext()).getQueue().add(this);
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(
					response.headers, PROTOCOL_CHARSET));
			return Response.success(new JSONArray(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
