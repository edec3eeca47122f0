/*
 * Creates or edits an event type for a test. The form shows the name and a picture-needed switch,
 * pre-filled when an "event" extra is passed. Save copies the form into the event type and
 * attaches the test's id. If the name is non-empty, it writes the event type through
 * EventTypeDataSource, updating when an event was passed in and creating otherwise. It then
 * returns the event type as "result" with RESULT_OK and closes.
 */
package cz.melderio.cvut.testit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.EventTypeDataSource;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Test;

public class NewEventTypeActivity extends ActionBarActivity implements
		OnClickListener {

	private EventType eventType;
	private Test test;

	private TextView name;
	private Switch pictureNeeded;
	private Button cancel;
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_event_type);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		Intent in = getIntent();
		test = (Test) in.getSerializableExtra("test");
		eventType = (EventType) in.getSerializableExtra("event");
		name = (TextView) findViewById(R.id.new_event_type_name);
		pictureNeeded = (Switch) findViewById(R.id.new_event_type_picture);

		cancel = (Button) findViewById(R.id.new_event_type_cancel);
		save = (Button) findViewById(R.id.new_event_type_save);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);

		// The extras are read again here, and these checks decide the final state, so a missing
		// "event" extra ends with a new blank EventType rather than null.
		if (getIntent().hasExtra("test")) {
			test = (Test) getIntent().getSerializableExtra("test");
		}

		if (getIntent().hasExtra("event")) {
			eventType = (EventType) getIntent().getSerializableExtra("event");
			setupHints();
		} else {
			eventType = new EventType();
		}
	}

	private void setupHints() {
		name.setText(eventType.getName());
		pictureNeeded.setChecked(eventType.isPictureNeeded());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_event_type_cancel:
			finish();
			break;
		case R.id.new_event_type_save:
			writeToMemory();
			break;
		}
	}

	private void writeToMemory() {
		eventType.setName(name.getText().toString());
		eventType.setPictureNeeded(pictureNeeded.isChecked());
		// Requires the "test" extra, since test is set only from the intent.
		eventType.setTestId(test.getId());

		// Invalid input writes nothing and leaves the form open for correction.
		if (validate(eventType)) {
			EventTypeDataSource src = new EventTypeDataSource(
					getApplicationContext());
			src.open();
			// an existing event type was passed in for editing
			if (getIntent().hasExtra("event")) {
				src.updateEventType(eventType);
			} else {
				src.createEventType(eventType);
			}
			src.close();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", eventType);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	private boolean validate(EventType type) {
		// A null or zero-length name fails; a name of spaces passes, as nothing trims it.
		return type.getName() != null && !type.getName().equals("");
	}
}
