/*
 * Lists the active test's event types, the test's own types first and the general ones after, and
 * opens an editor for a tapped own type. Loading follows the same pattern as the other tab lists:
 * the active test is read in the background, then updateList builds the adapter on the main
 * thread. onListItemClick depends on the order updateList uses, since it treats any position past
 * the own types as a general event.
 */
package cz.melderio.cvut.testit.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.activities.EventTypeActivity;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;

public class TestEventsListFragment extends ListFragment implements TabListFragment {

    private LayoutInflater inflater;
    private ArrayAdapter<String> adapter;
    private Test test;

    private void updateList() {
        ArrayList<EventType> generalEvents = test.getGeneralEvents();
        ArrayList<EventType> events = test.getEventTypes();
        // Own types fill the first slots and general ones follow. With 3 own and 2 general types
        // the array holds 5 names, and the general ones sit at indexes 3 and 4.
        String[] names = new String[events.size() + generalEvents.size()];
        int c = 0;
        for (EventType e : events) {
            names[c] = e.getName();
            c++;
        }
        for (EventType e : generalEvents) {
            names[c] = e.getName();
            c++;
        }
        adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.item_test_pted, names);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... arg0) {
                TestsDataSource s = new TestsDataSource(inflater.getContext());
                s.open();
                test = s.getActiveTest();
                s.close();
                return null;
            }

            @Override
            protected void onPostExecute(Integer arg0) {
                updateList();
            }

        }.execute();

        // This is assigned before onPostExecute can run, because that callback is posted to the
        // main thread, which is still inside this method.
        this.inflater = inflater;
        Button add = new Button(getActivity());
        add.setBackgroundResource(android.R.color.holo_orange_dark);
        add.setWidth(container.getWidth());
        add.setHeight(20);
        add.setText("+");
        add.setGravity(Gravity.BOTTOM);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<EventType> events = test.getEventTypes();
        // Positions at or past the own-type count are general events, which are not edited here.
        // In the 3-plus-2 example, taps on rows 3 and 4 show the toast instead of opening the
        // editor.
        if (position >= events.size()) {
            Toast t = Toast.makeText(getActivity(), "Unable to edit default markers", Toast.LENGTH_LONG);
            t.show();
        } else {
            Intent intent = new Intent(getActivity(), EventTypeActivity.class);
            intent.putExtra("event", events.get(position));
            intent.putExtra("test", test);
            startActivity(intent);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // This redraws from the name array built at load time and does not reload the test.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
