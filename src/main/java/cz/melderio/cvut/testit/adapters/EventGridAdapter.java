/*
 * Shows one button per event type in a grid. A tap appends a JSON record to a log file, and for
 * types that need a picture it also opens a camera question dialog and marks that position in
 * clicked. onActivityResult then uses the marked position to build an Event from the returned
 * picture or text. It adds the Event to the participant's events and stores it through
 * LogDataSource in the background. clicked is the only state shared between a tap and its later
 * result.
 */
package cz.melderio.cvut.testit.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cz.melderio.cvut.testit.database.LogDataSource;
import cz.melderio.cvut.testit.dialogs.EventCameraDialogFragment;
import cz.melderio.cvut.testit.model.Event;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Participant;
import cz.melderio.cvut.testit.model.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventGridAdapter extends BaseAdapter {

	private Context context;
	private List<EventType> events = new ArrayList<EventType>();
	/**
	 * One flag per grid position, parallel to events; a true flag marks the event whose picture or
	 * text result is awaited.
	 */
	private ArrayList<Boolean> clicked = new ArrayList<Boolean>();
	private Participant participant;
	private Task task;
	private File log;

	public EventGridAdapter(Context context, List<EventType> events,
			Participant participant, Task task, File log) {
		this.context = context;
		this.events = events;
		this.participant = participant;
		this.task = task;
		this.log = log;

	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button name;
		if (convertView == null) {
			name = new Button(context);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(context.getResources().getColor(
					android.R.color.white));
			// Gives the button 30dp of padding above and below, converted to pixels for the
			// current screen density.
			int dp30 = (int) convertDpToPixel(30f, context);
			name.setPadding(0, dp30, 0, dp30);
		} else {
			name = (Button) convertView;
		}
		// A position drawn for the first time gets a false flag.
		if (clicked.size() <= position) clicked.add(position, false);
		final EventType event = events.get(position);
		// The listener is set again on every call because a recycled button still carries the
		// listener of the event it showed before.
		name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (event.isPictureNeeded()) {
					// A question cancelled before leaves its flag set: only this event waits.
					Collections.fill(clicked, false);
					clicked.set(position, true);
					EventCameraDialogFragment fr = new EventCameraDialogFragment();
					fr.show(((Activity) context).getFragmentManager(),
							"camera_question");
				}
				// Every tap is logged, whether or not a picture is requested.
				eventHappend(event);
			}
		});
		name.setText(event.getName());
		return name;
	}

	private void eventHappend(EventType eventType) {
		
		// Uses the default locale's date-time format, so the stored text depends on the device
		// settings.
		String date = SimpleDateFormat.getDateTimeInstance().format(new Date());
		JSONObject event = new JSONObject();
		try {
			event.put("dateTime", date);
			event.put("type", eventType.getName());
			event.put("task", task.getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		writeToLog(event.toString());
	}

	public void writeToLog(String event) {
		try {
			// Only the log file's name is used, so the file lives in the app's private files
			// directory; MODE_APPEND adds to its end. The stream is closed in finally even if the
			// write fails, and any exception is only printed.
			FileOutputStream outputStream = context.openFileOutput(log.getName(), Context.MODE_APPEND);
			try {
				outputStream.write(event.getBytes());
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales by densityDpi / 160. Example: 30dp on a 320 dpi screen gives 30 × 2 = 60 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Acts only on RESULT_OK with non-null data. REQUEST_PICTURE reads a Bitmap from the "data"
	 * extra, and 2222 reads a String from it. Any other code still records an Event with only the
	 * date, participant and task ids.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			int index = 0;
			Event en = new Event();
			switch (requestCode) {
			case EventCameraDialogFragment.REQUEST_PICTURE:
				Bitmap picture = (Bitmap) data.getExtras().get("data");

				for (Boolean b : clicked) {
					if (b) {
						// indexOf(true) returns the first set flag; a tap clears all other flags
						// before setting its own.
						index = clicked.indexOf(b);
						EventType eType = events.get(index);
						en.setImage(picture);
						en.setEventId(eType.getId());
						events.set(index, eType);
					}
				}
				break;
			case 2222:
				String text = (String) data.getExtras().get("data");

				for (Boolean b : clicked) {
					if (b) {
						index = clicked.indexOf(b);
						EventType eType = events.get(index);
						en.setDescription(text);
						en.setEventId(eType.getId());
						events.set(index, eType);
					}
				}
				break;
			}
			en.setDate(new Date().getTime());
			en.setParticipantsId(participant.getId());
			en.setTaskId(task.getId());
			// The event is added to the participant in memory now and written to the database on a
			// background thread.
			participant.getAllEvents().add(en);

			new AsyncTask<Event, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Event... params) {
					LogDataSource src = new LogDataSource(context);
					src.open();
					src.createParticipantsEvent(params[0]);
					src.close();
					return true;
				}

				
			}.execute(en);
			// Clears the flag so a later result does not reuse it; if no flag was set, index stays
			// 0.
			clicked.set(index, false);
		}
	}
}
