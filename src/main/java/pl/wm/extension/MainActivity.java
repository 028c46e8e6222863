/*
 * Map screen that places DeclusterificationExampleFragment as its whole content and reports its
 * start and stop to the analytics tracker.
 */
package pl.wm.extension;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Map of a category's events, opened from the event list with the extras "events" and "category".
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means the fragment manager restores the fragment itself, and adding
		// another would stack a second map over it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new DeclusterificationExampleFragment()).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop are called as a pair, so the tracker sees
		// each visible span of the screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
