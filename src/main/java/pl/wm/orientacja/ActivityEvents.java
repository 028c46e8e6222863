/*
 * Pages through a list of events, one FragmentEvent per page. The pages are built from the
 * numbered "event_i" extras, up to the count in "counter", and the pager opens at the "position"
 * extra. The map button forwards to the fragment on screen. Pressing back returns the current page
 * index to the caller with result code 1.
 */
package pl.wm.orientacja;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import pl.wm.adapters.AdapterEvents;

public class ActivityEvents extends FragmentActivity {

	ViewPager pager;
	List<Fragment> fragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_events);

		Bundle extras = getIntent().getExtras();

		fragments = getFragments();

		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps one page on each side of the current one alive.
		pager.setOffscreenPageLimit(1);

		AdapterEvents pageAdapter = new AdapterEvents(getSupportFragmentManager(), fragments);

		pager.setAdapter(pageAdapter);
		pager.setCurrentItem(extras.getInt("position"));
	}

	/**
	 * Relies on fragments being the same list the adapter pages over, so pager index i is
	 * fragments.get(i).
	 */
	public void showMap(View v) {
		((FragmentEvent) fragments.get(pager.getCurrentItem())).showMap(v);
	}

	private List<Fragment> getFragments() {
		Bundle extras = getIntent().getExtras();
		List<Fragment> fList = new ArrayList<Fragment>();
		
		// If "counter" is missing, getInt gives 0 and no pages are built.
		for (int i = 0; i < extras.getInt("counter"); i++) {
			fList.add(FragmentEvent.newInstance((String[]) extras.get("category"), (String[]) extras.get("event_" + Integer.toString(i))));
		}
				
		return fList;
	}

	@Override
	public void onBackPressed() {
		Bundle b = new Bundle();
		b.putInt("position", pager.getCurrentItem());
		Intent i = getIntent();
		i.putExtras(b);
		// ActivityListaEvents checks for code 1 and scrolls its list to this position.
		setResult(1, i);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
