/*
 * Row adapter that lists the events of one map cluster, reusing the dialog row layout with its
 * checkbox hidden. Each row joins the name on the first line with the start and place on the
 * second.
 */
package pl.wm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pl.wm.orientacja.R;

/**
 * Events of one map cluster, rows of getEvents: [1] start, [2] name, [3] place.
 */
public class AdapterMultiplePoints extends ArrayAdapter<String[]> {

	private int layout;

	public AdapterMultiplePoints(Context context, int layout, String[][] objects) {
		super(context, layout, objects);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
			// The checkbox is hidden only when a row is inflated, which is enough because this
			// adapter never shows it again on a recycled row.
			convertView.findViewById(R.id.zaznacz).setVisibility(View.GONE);
		}
		String[] event = getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(event[2] + "\n" + event[1] + ", " + event[3]);
		return convertView;
	}
}
