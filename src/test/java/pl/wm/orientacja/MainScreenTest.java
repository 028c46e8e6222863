/*
 * Tests the main screen: the start-up sync rule, the category pager, the info screen with its
 * store link, the rate prompt and the analytics log. Every test works on the database of a fresh
 * application, which db reads and writes directly. Writing the last-update time before
 * buildActivity decides whether onCreate downloads. Calls that start background work are followed
 * by OrientacjaTestRunner.finishTasks before the database is checked.
 */
package pl.wm.orientacja;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import pl.wm.database.DatabaseControlReadOnly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OrientacjaTestRunner.class)
public class MainScreenTest {

	Application app;
	/**
	 * Opened on the same application the activities use, so values written here are what onCreate
	 * reads.
	 */
	DatabaseControlReadOnly db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseControlReadOnly(app);
	}

	/** Starts ActivityMain after a sync an hour ago, so it skips the download. */
	private ActivityMain startSynced() throws Exception {
		// The time is kept in seconds, so milliseconds are divided by 1000; every comparison in
		// these tests uses seconds too.
		db.updateOptions(System.currentTimeMillis() / 1000 - 3600);
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	/**
	 * A depth-first search that returns the first TextView whose text equals text, or null when
	 * none matches; text must not be null. contentEquals compares any CharSequence, so styled text
	 * matches as well.
	 */
	static View findByText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void startShowsTheCategoryPagerFromItem4800() throws Exception {
		ActivityMain main = startSynced();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// 4800 is the middle of the 9600 items, so the pager starts with 4800 pages on either
		// side.
		assertEquals(4800, pager.getCurrentItem());
		assertEquals(9600, pager.getAdapter().getCount());
		// Passing false jumps without animation; idling the looper then runs the layout the jump
		// posted.
		pager.setCurrentItem(4801, false);
		shadowOf(main.getMainLooper()).idle();
		View page = null;
		// The pager keeps neighbouring pages as children in no fixed order; the page on screen is
		// the one whose left edge equals the scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				page = pager.getChildAt(i);
		page.findViewById(R.id.infoBtn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityListaEvents.class.getName(), next.getComponent().getClassName());
		assertEquals("film", next.getStringArrayExtra("category")[0]);
	}

	@Test
	public void syncStoresTheEventsAndTheTime() throws Exception {
		Robolectric.buildActivity(ActivityMain.class).setup();
		OrientacjaTestRunner.finishTasks();
		// 17 is the number of events the API data served by the runner yields.
		assertEquals(17, db.getEvents(null, null, false, false).length);
		long synced = db.getLastUpdateValue();
		// The 60 s tolerance allows for a slow test run between the sync and this check.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - synced) < 60);
		// a launch within 10 h leaves the stored events and time alone
		db.updateOptions(synced - 3600);
		Robolectric.buildActivity(ActivityMain.class).setup();
		OrientacjaTestRunner.finishTasks();
		// The unchanged value shows that no second sync ran.
		assertEquals(synced - 3600, db.getLastUpdateValue());
	}

	@Test
	public void syncRunsOnTheDownloadButtonAndWhenTheTimeIsOldOrAhead() throws Exception {
		ActivityMain main = startSynced();
		main.download(null);
		OrientacjaTestRunner.finishTasks();
		assertEquals(17, db.getEvents(null, null, false, false).length);
		long now = System.currentTimeMillis() / 1000;
		// 36100 s is 100 s past 10 hours (36000 s), once in the past and once in the future; both
		// must trigger a fresh sync.
		for (long stored : new long[] { now - 36100, now + 36100 }) {
			db.updateOptions(stored);
			Robolectric.buildActivity(ActivityMain.class).setup();
			OrientacjaTestRunner.finishTasks();
			assertTrue(Math.abs(now - db.getLastUpdateValue()) < 60);
		}
	}

	@Test
	public void infoScreenAndRating() throws Exception {
		ActivityMain main = startSynced();
		main.onInfoClick(null);
		Intent next = shadowOf(main).getNextStartedActivity();
		ActivityInfo info = Robolectric.buildActivity(ActivityInfo.class, next).setup().get();
		assertTrue(((TextView) info.findViewById(R.id.promo)).getText().toString().startsWith("ORIENTACJA"));
		info.rateApp(null);
		// By default no activity resolves the market intent here, so rateApp starts nothing.
		assertNull("no store app, nothing to open", shadowOf(info).getNextStartedActivity());
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=pl.wm.orientacja"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new android.content.pm.ActivityInfo();
		storeApp.activityInfo.packageName = "store";
		storeApp.activityInfo.name = "Store";
		// Registers a handler for exactly this intent, so the second rateApp call has somewhere to
		// go.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		info.rateApp(null);
		assertEquals(store.getData(), shadowOf(info).getNextStartedActivity().getData());
	}

	@Test
	public void ratePromptAfterSevenLaunchesAndADay() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
		// 86400000 ms is one day, so the first launch was two days ago. The count is 5, so the
		// next launch is the 6th and the one after is the 7th.
		prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 86400000L).commit();
		startSynced();
		assertNull("6th launch", ShadowDialog.getLatestDialog());
		startSynced();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue("7th launch", prompt.isShowing());
		findByText(prompt.getWindow().getDecorView(), app.getString(R.string.rate_neutral)).performClick();
		assertFalse(prompt.isShowing());
		// The neutral button resets the first-launch time to now, which starts the waiting day
		// again.
		assertTrue(System.currentTimeMillis() - prefs.getLong("date_firstlaunch", 0) < 60000);

		// Pushing the date back makes the next launch prompt again, as the count is already past
		// seven.
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 86400000L).commit();
		startSynced();
		prompt = ShadowDialog.getLatestDialog();
		findByText(prompt.getWindow().getDecorView(), app.getString(R.string.rate_negative)).performClick();
		assertTrue(prefs.getBoolean("dontshowagain", false));
		long launches = prefs.getLong("launch_count", 0);
		startSynced();
		// After the negative answer sets dontshowagain, launches no longer raise launch_count.
		assertEquals("no longer counted", launches, prefs.getLong("launch_count", 0));
	}

	@Test
	public void ratePromptRateButtonOpensTheStore() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
		// A count of 6 makes this launch the 7th, so the prompt shows at once.
		prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 86400000L).commit();
		ActivityMain main = startSynced();
		findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.rate_positive)).performClick();
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertEquals("market://details?id=pl.wm.orientacja", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void analyticsGetsScreensAndEvents() throws Exception {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class);
		// The time is set before setup() because onCreate reads it, and with a current time no
		// download starts.
		db.updateOptions(System.currentTimeMillis() / 1000);
		controller.setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		pager.getChildAt(0).findViewById(R.id.infoBtn).performClick();
		// Pausing and stopping the activity is what produces the stop entry checked below.
		controller.pause().stop();
		String logs = ShadowLog.getLogsForTag("GAv3").toString();
		assertTrue(logs, logs.contains("start pl.wm.orientacja.ActivityMain"));
		assertTrue(logs, logs.contains("stop pl.wm.orientacja.ActivityMain"));
		assertTrue(logs, logs.contains("oglądanie kategorii"));
	}
}
