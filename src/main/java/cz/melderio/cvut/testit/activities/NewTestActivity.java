package cz.melderio.cvut.testit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.model.Test;

/**
 * Form that creates a test, or updates the one passed as the "test" extra, in TestsDataSource and
 * returns it to the caller as "result".
 */
public class NewTestActivity extends ActionBarActivity implements
		OnClickListener {

	private Test test;

	private EditText name;
	private EditText application;
	private EditText date;
	private Switch preTest;
	private Switch postTest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_test);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		name = (EditText) findViewById(R.id.new_test_name);
		application = (EditText) findViewById(R.id.new_test_application);
		date = (EditText) findViewById(R.id.new_test_date);
		preTest = (Switch) findViewById(R.id.new_test_pre);
		postTest = (Switch) findViewById(R.id.new_test_post);
		((Button) findViewById(R.id.new_test_cancel)).setOnClickListener(this);
		((Button) findViewById(R.id.new_test_save)).setOnClickListener(this);

		if (getIntent().hasExtra("test")) {
			test = (Test) getIntent().getSerializableExtra("test");
			setupHints();
		} else {
			// Without a "test" extra a blank Test is used, and writeToMemory then inserts rather
			// than updates.
			test = new Test();
		}
	}

	private void setupHints() {
		name.setText(test.getName());
		application.setText(test.getApplication());
		date.setText(test.getDate());
		preTest.setChecked(test.isPreTestDesigned());
		postTest.setChecked(test.isPostTestDesigned());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_test_cancel:
			finish();
			break;
		case R.id.new_test_save:
			writeToMemory();
			// There is no finish here, so input that fails validate keeps the form open.
			break;
		}
	}

	private void writeToMemory() {
		test.setName(name.getText().toString());
		test.setApplication(application.getText().toString());
		test.setDate(date.getText().toString());
		test.setPreTestDesigned(preTest.isChecked());
		test.setPostTestDesigned(postTest.isChecked());

		if (validate(test)) {
			TestsDataSource src = new TestsDataSource(getApplicationContext());
			src.open();
			if (getIntent().hasExtra("test")) {
				test = src.updateTest(test);
			} else {
				test = src.createTest(test);
			}
			src.close();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", test);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	private boolean validate(Test test) {
		// Rejects a null or empty name. A name of only spaces passes.
		return test.getName() != null && !test.getName().equals("");
	}
}
