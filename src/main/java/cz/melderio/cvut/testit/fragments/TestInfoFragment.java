/*
 * Shows the active test's application name, its date and whether the pre- and post-test parts are
 * designed, with an edit button that opens NewTestActivity for that test. onCreateView inflates
 * the layout, starts a background load of the active test and looks up its views. When the load
 * ends, updateList fills the views and wires the button. The views are found before the load's
 * main-thread callback can run, so they are set by the time updateList uses them.
 */
package cz.melderio.cvut.testit.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.activities.NewTestActivity;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.model.Test;

public class TestInfoFragment extends Fragment implements TabListFragment {

    private TextView name;
    private TextView date;
    private TextView pre;
    private TextView post;
    private Button edit;
    private Test test;


    protected void updateList() {
        // The listener is attached only after the load, so until then the edit button opens
        // nothing. The intent carries the test object as it was loaded.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), NewTestActivity.class);
                in.putExtra("test", test);
                TestInfoFragment.this.startActivity(in);

            }
        });

        name.setText(test.getApplication());
        date.setText(test.getDate());
        // Each boolean is shown as the fixed word Yes or No.
        pre.setText(test.isPreTestDesigned() ? "Yes" : "No");
        post.setText(test.isPostTestDesigned() ? "Yes" : "No");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test, container, false);

        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... arg0) {
                TestsDataSource datasource = new TestsDataSource(inflater.getContext());
                datasource.open();
                test = datasource.getActiveTest();
                datasource.close();
                return null;
            }

            @Override
            protected void onPostExecute(Integer arg0) {
                updateList();
            }

        }.execute();

        ExpandableListView list = (ExpandableListView) rootView.findViewById(R.id.expandable_list_test);
        name = (TextView) rootView.findViewById(R.id.test_name);
        date = (TextView) rootView.findViewById(R.id.test_date);
        pre = (TextView) rootView.findViewById(R.id.test_pre);
        post = (TextView) rootView.findViewById(R.id.test_post);
        edit = (Button) rootView.findViewById(R.id.test_edit);
        return rootView;
    }

    @Override
    public void notifyDataSetChanged() {
    }
}
