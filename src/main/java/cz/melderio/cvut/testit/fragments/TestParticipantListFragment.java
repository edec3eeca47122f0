/*
 * Lists the names of the active test's participants and opens ParticipantActivity for a tapped
 * one. The active test is read in the background. Once it has loaded, updateList turns its
 * participants into a name array kept in a field and sets an ArrayAdapter over that array. On a
 * tap the row position indexes the same participant list, so the order from getParticipants must
 * stay the same between listing and clicking.
 */
package cz.melderio.cvut.testit.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.activities.ParticipantActivity;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.model.Participant;
import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;

public class TestParticipantListFragment extends ListFragment implements TabListFragment {

    private LayoutInflater inflater;
    private ArrayAdapter<String> adapter;
    private String[] names;
    private Test test;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                // Logs the context used to open the database, under the fragment's tag.
                Log.d(getTag(), inflater.getContext().toString());
                TestsDataSource datasource = new TestsDataSource(inflater.getContext());
                datasource.open();
                test = datasource.getActiveTest();
                datasource.close();
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                updateList();
            }

        }.execute();
        // This is set before the load's main-thread callback can run, which updateList needs for
        // its context.
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void updateList() {
        ArrayList<Participant> participants = test.getParticipants();
        names = new String[participants.size()];
        int c = 0;
        for (Participant part : participants) {
            names[c] = part.getName();
            c++;
        }
        adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.item_test_pted, names);
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ParticipantActivity.class);
        intent.putExtra("participant", test.getParticipants().get(position));
        intent.putExtra("test", test);
        startActivity(intent);
    }

    @Override
    public void notifyDataSetChanged() {
        // This redraws from the stored name array, which changes only when updateList runs again.
        // Before the first load finishes the adapter is null and the call is ignored.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

}
