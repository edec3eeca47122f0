/*
 * Supplies the rows of a drawer. Row 0 shows the participant's name in bold with its date hidden,
 * and each later row shows an event type's name and date. actions holds every label, with events
 * shifted by one. Example: two events give actions a length of 3, and position 2 shows events[1].
 */
package cz.melderio.cvut.testit.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Participant;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

	private final Context context;
	private String[] actions;
	private ArrayList<EventType> events;
	/**
	 * Kept in a field but reassigned on every getView call.
	 */
	private ViewHolder holder = null;
	protected static final String TAG = "DrawerAdapter";

	public DrawerAdapter(Context context, ArrayList<EventType> events, Participant partcipant) {
		this.context = context;
		this.events = events;
		actions = new String[events.size() + 1];
		int i = 1;
		actions[0] = partcipant.getName();
		for (EventType event : events) {
			this.actions[i] = event.getName();
			i++;
		}

	}

	@Override
	public int getViewTypeCount() {
		// The header gets its own view type because getView never undoes its hidden date or bold
		// text. Without it, a recycled header view could show up as an event row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_drawer, parent, false);
			holder.text = (TextView) convertView
					.findViewById(R.id.content);
			holder.date = (TextView) convertView
					.findViewById(R.id.content_date);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
			
			// Runs for new and recycled views alike, so every reused row gets the label for its
			// current position.
			holder.text.setText(actions[position]);
			
			if (position == 0) {
				holder.date.setVisibility(View.GONE);
				holder.text.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				// Event rows are offset by the header: position p shows events[p - 1].
				holder.date.setText(events.get(position - 1).getDate());
			}

		return convertView;
	}

	@Override
	public int getCount() {
		// The count includes the participant header, so it is the number of events plus one.
		return actions.length;
	}

	@Override
	public Object getItem(int position) {
		// Uses the same offset as getView: the item at position p is events[p - 1].
		return events.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView text;
		TextView date;
	}

}
