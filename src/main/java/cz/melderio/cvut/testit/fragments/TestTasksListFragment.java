/*
 * Lists the names of the active test's tasks and opens TaskActivity for a tapped task. A
 * background task reads the active test into the field test. Back on the main thread, updateList
 * builds an ArrayAdapter over the task names. A tap reuses the list position as the index into
 * getTasks.
 */
package cz.melderio.cvut.testit.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.activities.TaskActivity;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.model.Task;
import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;

public class TestTasksListFragment extends ListFragment implements TabListFragment {

    private LayoutInflater inflater;
    private ArrayAdapter<String> adapter;
    private Test test;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new AsyncTask<Integer, Test, Test>() {
            @Override
            protected Test doInBackground(Integer... arg0) {
                TestsDataSource s = new TestsDataSource(inflater.getContext());
                s.open();
                test = s.getActiveTest();
                s.close();
                // The returned test is passed to onPostExecute, whose parameter shadows the field,
                // but updateList reads the field, which was set on the line above.
                return test;
            }

            @Override
            protected void onPostExecute(Test test) {
                updateList();
            }

        }.execute();

        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * This is public, so callers can rebuild the list, but it needs test and inflater set first,
     * and only onCreateView and its load set them.
     */
    public void updateList() {
        ArrayList<Task> tasks = test.getTasks();
        String[] names = new String[tasks.size()];
        int c = 0;
        for (Task part : tasks) {
            names[c] = part.getName();
            c++;
        }
        adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.item_test_pted, names);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), TaskActivity.class);
        intent.putExtra("task", test.getTasks().get(position));
        intent.putExtra("test", test);
        startActivity(intent);
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter stays null until the first load completes.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

}
