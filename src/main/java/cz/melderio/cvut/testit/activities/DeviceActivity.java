/*
 * Shows one device's name, address, login and password, read from the launching intent along with
 * the test that owns the device. The edit button opens NewDeviceActivity with the device. When
 * that screen returns RESULT_OK, the edited copy keeps this device's id and test id and is written
 * to the database. It then replaces the old entry in the test's device list and is shown again.
 */
package cz.melderio.cvut.testit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.DevicesDataSource;
import cz.melderio.cvut.testit.model.Device;
import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;

public class DeviceActivity extends ActionBarActivity implements OnClickListener {

	/**
	 * Request code that onActivityResult matches to results from NewDeviceActivity.
	 */
	private static final int REQUEST_TASK = 1;

	private TextView name;
	private TextView ip;
	private TextView login;
	private TextView password;
	private Button edit;
	private Test test;
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device);

		final Intent in = getIntent();
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		test = (Test) in.getSerializableExtra("test");
		device = (Device) in.getSerializableExtra("device");

		name = (TextView) findViewById(R.id.device_name);
		ip = (TextView) findViewById(R.id.device_ip);
		login = (TextView) findViewById(R.id.device_login);
		password = (TextView) findViewById(R.id.device_password);
		edit = (Button) findViewById(R.id.device_edit);
		edit.setOnClickListener(this);
		setupHints();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.device_edit:
			Intent intent = new Intent(getApplicationContext(),
					NewDeviceActivity.class);
			intent.putExtra("device", device);
			startActivityForResult(intent, REQUEST_TASK);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_TASK:
			// NewDeviceActivity sets RESULT_OK only on its save path; leaving by cancel gives
			// RESULT_CANCELED, and nothing here changes.
			if (resultCode == RESULT_OK) {
				ArrayList<Device> tmp = test.getDevices();
				// The extras arrive as copies, so the old entry is found by its id. It must be in
				// the list.
				int index = 0;
				while (tmp.get(index).getId() != device.getId()) index++;
				// NewDeviceActivity returns a fresh Device: it keeps the edited row's id and test.
				Device edited = (Device) data.getSerializableExtra("result");
				edited.setId(device.getId());
				edited.setTestId(device.getTestId());
				DevicesDataSource src = new DevicesDataSource(getApplicationContext());
				src.open();
				// The device returned by updateDevice replaces the field, so setupHints and the
				// list both get the stored version.
				device = src.updateDevice(edited);
				src.close();
				setupHints();
				tmp.set(index, device);
				// The list goes back into this activity's own copy of the test.
				test.setDevices(tmp);
			}
			break;
		}
	}

	/**
	 * Copies the current device's fields into the text views; called at start and after each
	 * successful edit.
	 */
	private void setupHints() {
		name.setText(device.getName());
		ip.setText(device.getIp());
		login.setText(device.getLogin());
		password.setText(device.getPassword());
	}
}
