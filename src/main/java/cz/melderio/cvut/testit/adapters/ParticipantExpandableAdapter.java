/*
 * Shows an expandable list: each group is one task of the test, and its children are the
 * participant's events for that task, labelled with the name of the matching event type. holders
 * records each child row's ViewHolder by group and child position. The edit button and
 * onActivityResult use it to reach a row after it was drawn. getGroupView creates a group's holder
 * list, and getChildView fills it. The edit button switches a row between a read-only label and an
 * edit field, copying the text each way.
 */
package cz.melderio.cvut.testit.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Participant;
import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;

public class ParticipantExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private Test test;
	private Participant participant;
	/**
	 * Indexed as holders[group][child]; each inner list belongs to one task.
	 */
	private ArrayList<ArrayList<ViewHolder>> holders = new ArrayList<ArrayList<ViewHolder>>();
	private static final String TAG = "ParticipantExpandableAdapter";

	public ParticipantExpandableAdapter(Context context,
			Participant participant, Test t) {
		this.context = context;
		this.participant = participant;
		Log.i(TAG, "events size " + participant.getAllEvents().size());
		test = t;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// The event type is looked up by id among the test's own event types and general markers.
		long eventId = participant.getEvents(test.getTasks().get(groupPosition).getId())
				.get(childPosition).getEventId();
		// A copy, so that adding the general events does not change the test's own list. getChild
		// returns null when no type has the event's id.
		ArrayList<EventType> types = new ArrayList<EventType>(test.getEventTypes());
		types.addAll(test.getGeneralEvents());
		for (EventType type : types) {
			if (type.getId() == eventId) {
				return type;
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return groupPosition + childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh holder is used only for a newly inflated view; a recycled view brings back its
		// own holder through the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_participant_list,
					parent, false);
			holder.interview = (TextView) convertView
					.findViewById(R.id.participant_interview_task);
			holder.edit = (Button) convertView
					.findViewById(R.id.participant_edit_task);
			// New rows start with the edit button and edit field hidden, showing only the label.
			holder.edit.setVisibility(View.GONE);
			holder.interviewEdit = (EditText) convertView
					.findViewById(R.id.participant_interview_edit_task);
			holder.interviewEdit.setVisibility(View.GONE);
			holder.editing = false;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Replaces the entry when the position is already registered and appends it otherwise, so
		// each index holds the latest holder drawn there.
		if (holders.get(groupPosition).size() > childPosition) holders.get(groupPosition).set(childPosition, holder);
		else holders.get(groupPosition).add(childPosition, holder);
		// The label is the name of the event's type.
		holder.interview.setText(((EventType) getChild(groupPosition, childPosition)).getName());
		holder.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The holder is looked up when clicked, not captured, so the click acts on
				// whichever holder is currently registered for this position.
				ViewHolder holder2 = holders.get(groupPosition).get(
						childPosition);
				// When saving, the edited text goes back to the label and the button reads
				// participant_edit. Otherwise the label is copied into the focused field and the
				// button reads save.
				if (holder2.editing) {
					holder2.interviewEdit.setVisibility(View.GONE);
					holder2.interview.setText(holder2.interviewEdit.getText());
					holder2.interview.setVisibility(View.VISIBLE);
					holder2.edit.setText(R.string.participant_edit);
					holder2.editing = false;
				} else {
					holder2.interview.setVisibility(View.GONE);
					holder2.interviewEdit.setText(holder2.interview.getText());
					holder2.interviewEdit.requestFocus();
					holder2.interviewEdit.setVisibility(View.VISIBLE);
					holder2.edit.setText(R.string.save);
					holder2.editing = true;
				}

			}
		});
		return convertView;

	}

	/**
	 * data must not be null, since it is read before any check. Missing position extras default to
	 * 0, so such a result updates the first row of the first group.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + data.getStringExtra("result"));
		ViewHolder tmpHolder = holders.get(data.getIntExtra("groupPosition", 0))
				.get(data.getIntExtra("childPosition", 0));
		tmpHolder.interview.setText(data.getStringExtra("result"));

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the participant's events whose task id matches this group's task.
		return participant.getEvents(test.getTasks().get(groupPosition).getId()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		// The group is the task's name; getGroupView casts it to String.
		return test.getTasks().get(groupPosition).getName();
	}

	@Override
	public int getGroupCount() {

		return test.getTasks().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			name = new TextView(context);
			name.setTypeface(Typeface.DEFAULT_BOLD);
			name.setTextColor(context.getResources().getColor(
					android.R.color.white));
			// Pads the group label by 30dp on every side, converted with the same density formula
			// as convertDpToPixel below.
			int dp30 = (int) convertDpToPixel(30f, context);
			name.setPadding(dp30, dp30, dp30, dp30);
		} else {
			name = (TextView) convertView;
		}
		// The group's holder list is made on its first draw and kept, so its children, drawn
		// before or after it, register into the same list; a redrawn child replaces its entry.
		if (holders.size() <= groupPosition) holders.add(groupPosition, new ArrayList<ViewHolder>());
		name.setText((String) getGroup(groupPosition));

		return name;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder {
		TextView interview;
		Button edit;
		EditText interviewEdit;
		boolean editing;
	}

	/**
	 * Scales by densityDpi / 160. Example: 30dp at 480 dpi gives 90 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

}
