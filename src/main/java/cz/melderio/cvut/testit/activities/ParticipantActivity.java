package cz.melderio.cvut.testit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.adapters.DrawerAdapter;
import cz.melderio.cvut.testit.adapters.EventGridAdapter;
import cz.melderio.cvut.testit.adapters.ParticipantExpandableAdapter;
import cz.melderio.cvut.testit.dialogs.EventCameraDialogFragment;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Participant;
import cz.melderio.cvut.testit.model.Task;
import cz.melderio.cvut.testit.model.Test;

import java.io.File;
import java.util.ArrayList;

/**
 * A test run with one participant ("participant" and "test" extras): a grid of event buttons for
 * the current task, the events in a drawer, and the participant's logged events per task.
 */
public class ParticipantActivity extends ActionBarActivity {

	private static final int REQUEST_EDIT_TEXT = 2;

	private Test test;
	private Participant participant;
	private ArrayList<EventType> events;
	private File log;
	private GridView grid;
	private EventGridAdapter gridAdapter;
	private ParticipantExpandableAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_participant);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

		test = (Test) getIntent().getSerializableExtra("test");
		participant = (Participant) getIntent().getSerializableExtra("participant");
		getSupportActionBar().setTitle(participant.getName());
		// The test's own event types first, then the general markers.
		events = new ArrayList<EventType>(test.getEventTypes());
		events.addAll(test.getGeneralEvents());
		log = new File(getFilesDir(), "participant" + participant.getId() + ".log");

		grid = (GridView) findViewById(R.id.participant_grid);
		if (!test.getTasks().isEmpty()) {
			setCurrentTask(test.getTasks().get(0));
		}

		((ListView) findViewById(R.id.participant_drawer))
				.setAdapter(new DrawerAdapter(this, events, participant));

		listAdapter = new ParticipantExpandableAdapter(this, participant, test);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.participant_tasks);
		list.setAdapter(listAdapter);
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				setCurrentTask(test.getTasks().get(groupPosition));
				return false;
			}
		});
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				TextView text = (TextView) v.findViewById(R.id.participant_interview_task);
				Intent intent = new Intent(ParticipantActivity.this, EditTextActivity.class);
				intent.putExtra("text", text.getText().toString());
				intent.putExtra("groupPosition", groupPosition);
				intent.putExtra("childPosition", childPosition);
				startActivityForResult(intent, REQUEST_EDIT_TEXT);
				return true;
			}
		});
	}

	private void setCurrentTask(Task task) {
		gridAdapter = new EventGridAdapter(this, events, participant, task, log);
		grid.setAdapter(gridAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case EventCameraDialogFragment.REQUEST_PICTURE:
			gridAdapter.onActivityResult(requestCode, resultCode, data);
			listAdapter.notifyDataSetChanged();
			break;
		case REQUEST_EDIT_TEXT:
			if (resultCode == RESULT_OK) {
				listAdapter.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}
}
