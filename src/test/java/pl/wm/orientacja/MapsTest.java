/*
 * Tests the three map screens: the map of one event, the map of a list passed as intent extras,
 * and the clustered category map in MainActivity. Taps are sent as touch events to the
 * map_relative_layout wrapper. Their screen points come from each event row through the map
 * projection, which reads latitude from column 6 and longitude from column 5. setUp relies on
 * EventsTest.startAndSync, so every test starts with the synced events in db.
 */
package pl.wm.orientacja;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.wm.database.ClassCategory;
import pl.wm.database.DatabaseControlReadOnly;
import pl.wm.extension.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OrientacjaTestRunner.class)
public class MapsTest {

	DatabaseControlReadOnly db;

	@Before
	public void setUp() throws Exception {
		db = EventsTest.startAndSync();
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart, then runs the main looper 200 ms ahead
	 * so that click handling posted with a delay has run before the test checks anything.
	 */
	static void tap(Activity activity, Point p) {
		View wrapper = activity.findViewById(R.id.map_relative_layout);
		long t = SystemClock.uptimeMillis();
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static Point point(FragmentActivity activity, String[] event) {
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The event row keeps latitude at index 6 and longitude at index 5, in that order for
		// LatLng.
		return map.getProjection().toScreenLocation(new LatLng(Double.valueOf(event[6]), Double.valueOf(event[5])));
	}

	/** Taps the navigation button of the shown info window, where the wrapper expects it. */
	static void tapInfoButton(FragmentActivity activity, String[] event, int bottomOffsetDp) {
		// The info window layout is inflated on its own and measured UNSPECIFIED to get its
		// natural size. The window is taken as centred over the point, with its bottom
		// bottomOffsetDp pixels above it. For example, with the point at (240, 400), a 200 by 100
		// window, a button spanning 150 to 190 across and 60 to 80 down, and an offset of 45, the
		// tap lands at (310, 325).
		View window = activity.getLayoutInflater().inflate(R.layout.coustomwindowlayout, null);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		window.measure(unspecified, unspecified);
		window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		View button = window.findViewById(R.id.button);
		Point p = point(activity, event);
		tap(activity, new Point(p.x - window.getWidth() / 2 + (button.getLeft() + button.getRight()) / 2,
				p.y - window.getHeight() - bottomOffsetDp + (button.getTop() + button.getBottom()) / 2));
	}

	@Test
	public void eventMapShowsTheEventAndNavigatesFromItsInfoWindow() throws Exception {
		// The first row of category 4 is the event that every navigation check below expects at
		// 53.778, 20.4811.
		String[] event = db.getEvents(ClassCategory.getInstance()[4], null, false, true)[0];
		ActivityEvent screen = EventsTest.openEvent("list", event, 4);
		screen.showMap(null);
		ActivityMap map = Robolectric.buildActivity(ActivityMap.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		tap(map, point(map, event));
		assertEquals("Noc klubowa", ((TextView) findInfo(map)).getText().toString());
		tapInfoButton(map, event, 45);
		assertEquals("google.navigation:q=53.778,20.4811", shadowOf(map).getNextStartedActivity().getDataString());
		map.nav(null);
		assertEquals("google.navigation:q=53.778,20.4811", shadowOf(map).getNextStartedActivity().getDataString());
		// With checkActivities on, startActivity throws when nothing resolves the intent, so nav
		// falls through to its not-installed toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		map.nav(null);
		assertEquals(map.getString(R.string.navigation_notinstalled), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the private infoTitle field by reflection; renaming that field makes this throw
	 * NoSuchFieldException.
	 */
	static View findInfo(ActivityMap map) throws Exception {
		java.lang.reflect.Field title = ActivityMap.class.getDeclaredField("infoTitle");
		title.setAccessible(true);
		return (View) title.get(map);
	}

	@Test
	public void listMapHasAMarkerPerPlacedRowAndOpensTheEvent() throws Exception {
		String[][] rows = db.getEvents(ClassCategory.getInstance()[3], null, false, true); // sport, one without place
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMap.class);
		// The extras follow what the list screen sends: a size and then one item_i row for each
		// index from 0 to size - 1.
		intent.putExtra("activity", "list").putExtra("size", rows.length).putExtra("category", ClassCategory.getInstance()[3]);
		for (int i = 0; i < rows.length; i++)
			intent.putExtra("item_" + i, rows[i]);
		ActivityMap map = Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
		Point p = point(map, rows[0]);
		p.y -= 15; // the middle of the 30 px icon standing on the point
		tap(map, p);
		assertEquals("Mecz siatkówki", ((TextView) findInfo(map)).getText().toString());
		tap(map, new Point(p.x, p.y - 15 - findInfo(map).getRootView().getHeight() + 3)); // top edge of the window
		Intent opened = shadowOf(map).getNextStartedActivity();
		assertEquals(ActivityEvent.class.getName(), opened.getComponent().getClassName());
		assertEquals("map", opened.getStringExtra("activity"));
		assertArrayEquals(rows[0], opened.getStringArrayExtra("event"));
	}

	@Test
	public void categoryMapClustersZoomsInAndListsAClusterPastZoom17() throws Exception {
		ActivityListaEvents list = EventsTest.openList(0);
		list.showMap(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		String[] club = db.getEvents(ClassCategory.getInstance()[4], null, false, true)[0];
		com.androidmapsextensions.GoogleMap map = ((com.androidmapsextensions.SupportMapFragment) activity
				.getSupportFragmentManager().findFragmentById(R.id.map)).getExtendedMap();
		float zoom = map.getCameraPosition().zoom;
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog open before the loop is the baseline. Each tap on the cluster must zoom in,
		// or the zoom must already be past 17. The loop stops once a different dialog (the cluster
		// list) appears, or after 8 taps.
		for (int i = 0; i < 8 && ShadowAlertDialog.getLatestAlertDialog() == progress; i++) {
			tap(activity, point(activity, club));
			assertTrue("a cluster tap zooms in", map.getCameraPosition().zoom > zoom || map.getCameraPosition().zoom > 17);
			zoom = map.getCameraPosition().zoom;
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both club events fall into the cluster, so the list has two rows and its title counts
		// them.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("2 wydarzenia:", ((TextView) dialog.getWindow().getDecorView().findViewById(R.id.title)).getText().toString());
		// Position 1 is the second event of the cluster.
		dialog.getListView().performItemClick(null, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("map", opened.getStringExtra("activity"));
		assertEquals("Silent disco", opened.getStringArrayExtra("event")[2]);
		dialog.getWindow().getDecorView().findViewById(R.id.navi).performClick();
		assertEquals("google.navigation:q=53.778,20.4811", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void categoryMapMarkerOpensTheEventAndNavigatesFromItsInfoWindow() throws Exception {
		ActivityListaEvents list = EventsTest.openList(4); // clubb: two events next door, apart at the closest zoom
		list.showMap(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		String[] event = db.getEvents(ClassCategory.getInstance()[4], null, false, true)[0];
		// This first tap comes before any marker is selected, so no window is there to receive it.
		tapInfoButton(activity, event, 55);
		assertNull("no info window yet", shadowOf(activity).getNextStartedActivity());
		Point p = point(activity, event);
		tap(activity, p);
		tapInfoButton(activity, event, 55);
		assertEquals("google.navigation:q=53.778,20.4811", shadowOf(activity).getNextStartedActivity().getDataString());
		tap(activity, new Point(p.x, p.y - 15 - 10)); // the bottom of the window over the 30 px icon
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityEvent.class.getName(), opened.getComponent().getClassName());
		assertArrayEquals(event, opened.getStringArrayExtra("event"));
	}
}
