/*
 * A form for a device's name, IP, login and password. When a "device" extra is present, its values
 * pre-fill the form. Save builds a new Device from the field text and, when validate passes,
 * returns it as "result" with RESULT_OK. The database is not touched here; the caller keeps the id
 * and stores the device. Cancel just closes, so the caller sees RESULT_CANCELED.
 */
package cz.melderio.cvut.testit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.model.Device;

public class NewDeviceActivity extends ActionBarActivity implements
		OnClickListener {

	private EditText name;
	private EditText ip;
	private EditText login;
	private EditText password;
	private Button save;
	private Button cancel;
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_device);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		name = (EditText) findViewById(R.id.new_device_name);
		ip = (EditText) findViewById(R.id.new_device_ip);
		login = (EditText) findViewById(R.id.new_device_login);
		password = (EditText) findViewById(R.id.new_device_password);
		save = (Button) findViewById(R.id.new_device_save);
		cancel = (Button) findViewById(R.id.new_device_cancel);
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// Without the extra, the fields stay empty for a new device.
		if (getIntent().hasExtra("device")) {
			device = (Device) getIntent().getSerializableExtra("device");
			setupHints();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.new_device_cancel:
			finish();
			break;
		case R.id.new_device_save:
			writeToMemory();
			finish();
			break;
		}

	}

	/**
	 * Fills name, IP and login only; the password field starts empty, and its text is what
	 * writeToMemory saves.
	 */
	private void setupHints() {
		name.setText(device.getName());
		ip.setText(device.getIp());
		login.setText(device.getLogin());
	}

	private void writeToMemory() {
		// A fresh Device has none of the edited one's id or test id; DeviceActivity copies those
		// back before updating.
		device = new Device();
		device.setIp(ip.getText().toString());
		device.setName(name.getText().toString());
		device.setLogin(login.getText().toString());
		device.setPassword(password.getText().toString());
		if (validate(device)) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", device);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	private boolean validate(Device device) {
		return true;
	}

}
