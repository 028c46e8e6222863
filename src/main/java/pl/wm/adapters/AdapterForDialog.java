/*
 * Row adapter for a filter dialog that inflates the layout given to the constructor once per row
 * and reuses it through convertView. Each String[] option fills the title view and the checkbox
 * with id zaznacz, so that layout must contain both views; element 1 of an option is never read
 * here.
 */
package pl.wm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import pl.wm.orientacja.R;

/**
 * Filter choices of R.array.timeArray: [0] label, [2] "true" for the chosen one.
 */
public class AdapterForDialog extends ArrayAdapter<String[]> {

	private int layout;

	public AdapterForDialog(Context context, int layout, String[][] objects) {
		super(context, layout, objects);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its views and only gets its text and check state rewritten below.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		String[] option = getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(option[0]);
		((CheckBox) convertView.findViewById(R.id.zaznacz)).setChecked(Boolean.parseBoolean(option[2]));
		return convertView;
	}
}
