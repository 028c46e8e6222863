/*
 * Base of the map screens: onActivityCreated reads the intent extras into events and cat, and
 * onResume then fetches the extended map from the layout's map fragment. setUpMap, written by
 * subclasses, runs once map is non-null, so it can rely on map, events and cat all being set.
 */
package pl.wm.extension;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;

import pl.wm.orientacja.R;

/**
 * Gives a map screen its map, from the fragment with id map in its layout, and the events and
 * category of the activity's intent; setUpMap runs once the map is there.
 */
public abstract class BaseFragment extends Fragment {

	protected GoogleMap map;
	protected String[][] events;
	protected String[] cat;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both extras are null when the starting intent did not put them.
		events = (String[][]) getActivity().getIntent().getSerializableExtra("events");
		cat = getActivity().getIntent().getStringArrayExtra("category");
	}

	@Override
	public void onResume() {
		super.onResume();
		// getExtendedMap can return null, and then the next onResume tries again; once map is set,
		// setUpMap never runs again for this fragment instance.
		if (map == null) {
			map = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getExtendedMap();
			if (map != null)
				setUpMap();
		}
	}

	protected abstract void setUpMap();
}
