/*
 * Shows the list of tests. The list is filled from a server request started in onCreate and again
 * from the local store on each resume, and whichever of the two finishes last sets both tests and
 * the adapter. Tapping a row makes that test the active one in the store, storing it first if no
 * copy is held, and only then opens TestActivity. Every background task opens and closes the
 * shared TestsDataSource around its own work, and onPause closes it as well. When the store holds
 * no tests, a dialog offers to download a test or create a new one.
 */
package cz.melderio.cvut.testit.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.TestItApplication;
import cz.melderio.cvut.testit.adapters.TestsListAdapter;
import cz.melderio.cvut.testit.database.EventTypeDataSource;
import cz.melderio.cvut.testit.database.TestITSQLiteHelper;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.helpers.JsonArrayRequest;
import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestsListActivity extends ActionBarActivity {

	private TestItApplication app;
	private TestsListAdapter adapter;
	/**
	 * Holds the tests the adapter currently shows; the click handler indexes it by row position,
	 * so it must stay the same list the adapter was built over.
	 */
	private List<Test> tests = new ArrayList<Test>();
	private Toolbar toolbar;
	private ListView mList;
	private TestsDataSource source;
	private String TAG = "TestsListActivity";

	@Override
	protected void onPause() {
		super.onPause();
		// Each background task reopens the source before it uses it, so closing it here does not
		// stop later work.
		source.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tests_list);
		source = new TestsDataSource(getApplicationContext());
		app = (TestItApplication) this.getApplication();

		// Builds a GET request for the server's "test" path with an empty JSON body; each array
		// element becomes a Test.
		new JsonArrayRequest(Request.Method.GET, TestItApplication.getServer()
				+ "test", new JSONObject(),
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						ArrayList<Test> tmpTests = new ArrayList<Test>();
						for (int i = 0; i < response.length(); i++) {
							try {
								tmpTests.add(new Test(response.getJSONObject(i)));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A new adapter over the server's tests, as onResume makes one over the
						// stored tests.
						tests = tmpTests;
						adapter = new TestsListAdapter(getApplicationContext(), tests);
						mList.setAdapter(adapter);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a long toast with the error message is shown; tests and
						// the adapter are left unchanged.
						Toast.makeText(TestsListActivity.this,
								"Server error occured " + error.getMessage(),
								Toast.LENGTH_LONG).show();
					}

				}, this);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);

		setSupportActionBar(toolbar);

		// General event types are seeded only when the store holds none, so repeated launches do
		// not add duplicates.
		EventTypeDataSource src = new EventTypeDataSource(
				getApplicationContext());
		src.open();
		if (src.getGeneralEventTypes().isEmpty()) {
			TestITSQLiteHelper.initGeneralMarkers(src);
		}
		src.close();

		mList = (ListView) findViewById(R.id.test_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The store is read and written off the main thread; TestActivity starts in
				// onPostExecute, so it opens only after the active test is set.
				new AsyncTask<Integer, Integer, Boolean>() {

					@Override
					protected Boolean doInBackground(Integer... params) {
						source.open();
						// The clicked position indexes tests, the list the adapter shows: the stored
						// tests, or the server's, which are stored first unless the store holds a copy
						// (same name and date; a stored copy has its own id, so the row's own id wins).
						Test test = tests.get(params[0]);
						// Id of the matching stored copy, or -1 when none matches. Example: copies
						// id 3 and id 5 share the clicked test's name and date. For a clicked id
						// of 5, held becomes 3 and then 5. For a clicked server test with id 7,
						// held stays 3, the first copy.
						int held = -1;
						for (Test stored : source.getAllTests()) {
							if (stored.getName().equals(test.getName()) && TextUtils.equals(stored.getDate(), test.getDate())
									&& (held < 0 || stored.getId() == test.getId())) {
								held = stored.getId();
							}
						}
						// Without a stored copy, createTest stores the test and the id it returns
						// becomes the active one.
						source.setActiveTest(held >= 0 ? held : source.createTest(test).getId());
						source.close();
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						Intent in = new Intent(
								getApplicationContext(),
								TestActivity.class);
						startActivity(in);
					}
					
				}.execute(position);
				
			}
		});

		// The add button opens NewTestActivity directly, without the method dialog.
		Button add = (Button) findViewById(R.id.test_list_add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(getApplicationContext(),
						NewTestActivity.class);
				startActivity(in);
			}
		});
	}

	/**
	 * Shows a dialog built from the dialog_signin layout with sign-in and cancel buttons; their
	 * handlers do nothing else, so either button just closes it.
	 */
	protected void createDialogDownloadTest() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TestsListActivity.this);
		// Get the layout inflater
		LayoutInflater inflater = this.getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(inflater.inflate(R.layout.dialog_signin, null))
				// Add action buttons
				.setPositiveButton(R.string.signin,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Built on every resume, but shown only from onPostExecute when the store has no tests.
		// Item 0 opens the download dialog, item 1 opens NewTestActivity, and any other index does
		// nothing.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pick_method);
		builder.setItems(R.array.methods_of_tests,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							createDialogDownloadTest();
							break;
						case 1:
							Intent i = new Intent(TestsListActivity.this,
									NewTestActivity.class);
							startActivity(i);

							break;
						}
					}
				});

		builder.create();

		new AsyncTask<Integer, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {
				source.open();
				// Replaces whatever the server response put in tests with the stored tests.
				tests = source.getAllTests();
				JSONArray array = new JSONArray();
				// Each test becomes a Gson JSON string inside the array, which is written to the
				// debug log.
				for (Test t : tests) {
					Gson g = new Gson();
					array.put(g.toJson(t));
				}
				Log.d(TAG, array.toString());
				// On every return to this list setAllTestsPassive is called, before any row click
				// sets an active test again.
				source.setAllTestsPassive();
				source.close();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				adapter = new TestsListAdapter(getApplicationContext(), tests);
				mList.setAdapter(adapter);
				// An empty store offers the method dialog.
				if (tests.isEmpty()) {
					builder.show();
				}
			}

		}.execute();

	}

}
