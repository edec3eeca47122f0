/*
 * Shows one event type, its name and whether a picture is needed, read from the intent along with
 * its test. The menu's delete item removes the event type from the database through
 * EventTypeDataSource. The edit button hands both objects to NewEventTypeActivity, which saves the
 * change itself. On RESULT_OK this screen only swaps the returned event type into the test's list
 * and redraws.
 */
package cz.melderio.cvut.testit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.EventTypeDataSource;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;

public class EventTypeActivity extends ActionBarActivity implements
		OnClickListener {

	private EventType eventType;
	private Test test;

	private TextView name;
	private TextView pictureNeeded;

	private Button edit;

	/**
	 * Request code that ties results from NewEventTypeActivity back to this screen.
	 */
	private static final int REQUEST_EVENT_TYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_type);

		final Intent in = getIntent();

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		test = (Test) in.getSerializableExtra("test");
		eventType = (EventType) in.getSerializableExtra("event");

		name = (TextView) findViewById(R.id.event_type_name);
		pictureNeeded = (TextView) findViewById(R.id.event_type_picture);

		edit = (Button) findViewById(R.id.event_type_edit);
		edit.setOnClickListener(this);

		setupHints();
	}

	private void setupHints() {
		name.setText(eventType.getName());
		pictureNeeded.setText(eventType.isPictureNeeded() ? "Yes" : "No");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.event_type, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		// Delete opens the data source for this one call only and closes it straight after; the
		// screen itself is left open, and the test's list is not touched here.
		if (item.getItemId() == R.id.action_event_type_delete) {
			EventTypeDataSource src = new EventTypeDataSource(
					getApplicationContext());
			src.open();
			src.deleteEventType(eventType);
			src.close();
			result = true;
		} else {
			// Any other item, such as the Up button, falls through to the default handling.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_type_edit:
			Intent intent = new Intent(getApplicationContext(),
					NewEventTypeActivity.class);
			intent.putExtra("event", eventType);
			// NewEventTypeActivity needs the test for its id when saving.
			intent.putExtra("test", test);
			startActivityForResult(intent, REQUEST_EVENT_TYPE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_EVENT_TYPE:
			if (resultCode == RESULT_OK) {
				ArrayList<EventType> tmp = test.getEventTypes();
				// The extras arrive as copies, so the old entry is found by its id. It must be in
				// the list.
				int index = 0;
				while (tmp.get(index).getId() != eventType.getId()) index++;
				// There is no database write here, because NewEventTypeActivity has already stored
				// the event type before returning it as "result".
				eventType = (EventType) data.getSerializableExtra("result");
				setupHints();
				tmp.set(index, eventType);
				test.setEventTypes(tmp);
			}
			break;
		}
	}
}
