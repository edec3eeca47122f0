/*
 * Shows the names of the active test's devices as a list and opens a device screen on tap.
 * onCreateView starts a background load of the active test from TestsDataSource and returns the
 * standard list view at once. When the load finishes, updateList builds an ArrayAdapter over the
 * device names. A tap maps the list position straight back into the same device list, so both
 * listing and tapping rely on test being loaded first.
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
import cz.melderio.cvut.testit.activities.DeviceActivity;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.model.Device;
import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;

public class TestDevicesListFragment extends ListFragment implements TabListFragment {

    private LayoutInflater inflater;
    private ArrayAdapter<String> adapter;
    private Test test;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database is opened and closed off the main thread. onPostExecute then runs on the
        // main thread after this method has returned, so the inflater field assigned below is
        // already set when updateList reads it.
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
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void updateList() {
        ArrayList<Device> devices = test.getDevices();
        String[] names = new String[devices.size()];
        int c = 0;
        for (Device part : devices) {
            names[c] = part.getName();
            c++;
        }
        adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.item_test_pted, names);
        setListAdapter(adapter);
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter exists only after the load has finished, so earlier calls do nothing.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), DeviceActivity.class);
        // The position indexes getDevices directly because updateList filled the names in that
        // same order.
        intent.putExtra("device", test.getDevices().get(position));
        intent.putExtra("test", test);
        startActivity(intent);
    }
}
