/*
 * Shows a list of tests with each row's name and date. Each row's id is the test's own id.
 */
package cz.melderio.cvut.testit.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.couchbase.lite.QueryEnumerator;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.model.Test;

import java.util.List;

public class TestsListAdapter extends BaseAdapter {

	Context context;
	/**
	 * The list is kept by reference, so changes made to it appear when the list view next redraws.
	 */
	List<Test> tests;
	QueryEnumerator enumerator;

	public TestsListAdapter(Context context, List<Test> tests) {
		this.context = context;
		this.tests = tests;
	}

	@Override
	public int getCount() {
		return tests.size();
	}

	@Override
	public Object getItem(int position) {
		return tests.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The item id is the test's stored id, not the row position.
		return ((Test) getItem(i)).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("TestListAdapter", "getView "+position);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, which the SuppressLint annotation accepts for this
			// layout.
			convertView = inflater.inflate(R.layout.item_tests_list, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.test_list_name);
			holder.date = (TextView) convertView
					.findViewById(R.id.test_list_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Test test = (Test) getItem(position);

		holder.name.setText(test.getName());
		holder.date.setText(test.getDate());
		return convertView;

	}

	/**
	 * Stores the enumerator and asks the list view to redraw; the rows themselves are still drawn
	 * from tests.
	 */
	public void update(QueryEnumerator e){
		Log.i("TestListAdapter", "update "+e.getCount());
		enumerator = e;
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView name;
		TextView date;
	}
}
