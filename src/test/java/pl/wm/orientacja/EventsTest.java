/*
 * Robolectric tests that walk the event screens against the synced sample data. startAndSync
 * starts ActivityMain and runs its pending tasks, openList and openEvent open screens with the
 * extras ActivityMain and the lists put, and title reads a list row's text. The tests cover the
 * category list with its spacer rows, the filter dialog, the event pager with stored articles, and
 * the single event screen's map button.
 */
package pl.wm.orientacja;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.wm.database.ClassCategory;
import pl.wm.database.DatabaseControlReadOnly;
import pl.wm.widgets.DateTextView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OrientacjaTestRunner.class)
public class EventsTest {

	DatabaseControlReadOnly db;

	@Before
	public void setUp() throws Exception {
		// Every test starts from a freshly synced database.
		db = startAndSync();
	}

	/** The start with its event sync against the API stand-in. */
	static DatabaseControlReadOnly startAndSync() throws Exception {
		Robolectric.buildActivity(ActivityMain.class).setup();
		// finishTasks lets the sync started by ActivityMain finish before any screen reads the
		// database.
		OrientacjaTestRunner.finishTasks();
		return new DatabaseControlReadOnly(RuntimeEnvironment.getApplication());
	}

	/** The list of a category, opened as its button in ActivityMain opens it. */
	static ActivityListaEvents openList(int category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityListaEvents.class);
		// The category extra is the whole category row from ClassCategory, not its index.
		intent.putExtra("category", ClassCategory.getInstance()[category]);
		return Robolectric.buildActivity(ActivityListaEvents.class, intent).setup().get();
	}

	/** ActivityEvent as a map ("map") or an event screen ("list") opens it. */
	static ActivityEvent openEvent(String from, String[] event, int category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEvent.class);
		// activity, event and category are the three extras that ActivityEvent reads.
		intent.putExtra("activity", from).putExtra("event", event).putExtra("category", ClassCategory.getInstance()[category]);
		return Robolectric.buildActivity(ActivityEvent.class, intent).setup().get();
	}

	static String title(ListAdapter adapter, int position) {
		// These adapters build rows without a parent view, so null is enough here.
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void categoryListShowsUpcomingEventsOfTheCategory() {
		ActivityListaEvents list = openList(2); // muza
		ListAdapter adapter = list.getListView().getAdapter();
		// Two events plus a top spacer at 0 and a bottom spacer at 3.
		assertEquals(2 + 2, adapter.getCount());
		assertEquals("Koncert jazzowy", title(adapter, 1));
		assertEquals("Rock w Amfiteatrze", title(adapter, 2));
		// Row content descriptions alternate, right on row 1 and left on row 2.
		assertEquals("right", adapter.getView(1, null, null).findViewById(R.id.textView1).getContentDescription());
		assertEquals("left", adapter.getView(2, null, null).findViewById(R.id.textView1).getContentDescription());
		assertEquals("the shown row's event", "Koncert jazzowy", ((String[]) adapter.getItem(1))[2]);
		assertNull("the bottom spacer has none", adapter.getItem(3));
		// Drawing a DateTextView with no content description only checks that drawing that form
		// does not throw.
		DateTextView date = new DateTextView(list); // no content description: slant on the right
		date.layout(0, 0, 160, 28);
		date.draw(new Canvas(Bitmap.createBitmap(160, 28, Bitmap.Config.ARGB_8888)));
		RelativeLayout back = (RelativeLayout) list.findViewById(R.id.background);
		// The list background uses the muza colour 4e148a at full alpha, the same value the marker
		// test expects for id "99".
		assertEquals(0xff4e148a, ((ColorDrawable) back.getBackground()).getColor());
	}

	@Test
	public void filterRequeriesArchiveAndTimeWindows() {
		ActivityListaEvents list = openList(2);
		// showFiltr does not read its view argument, so null is enough.
		list.showFiltr(null);
		AlertDialog filtr = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = filtr.getListView();
		assertEquals(5, choices.getAdapter().getCount());
		// Choice 4 is the archive; picking it re-queries the list at once.
		choices.performItemClick(null, 4, 4); // archive
		assertEquals(1 + 2, list.getListView().getAdapter().getCount());
		assertEquals("Koncert jesienny", title(list.getListView().getAdapter(), 1));
		// The picked choice is the only one that shows checked; choice 0 is no longer checked.
		assertTrue(((CheckBox) choices.getAdapter().getView(4, null, choices).findViewById(R.id.zaznacz)).isChecked());
		assertFalse(((CheckBox) choices.getAdapter().getView(0, null, choices).findViewById(R.id.zaznacz)).isChecked());

		list.showFiltr(null);
		// Choice 2 is the next week window, which keeps only the upcoming jazz concert.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // next week
		assertEquals(1 + 2, list.getListView().getAdapter().getCount());
		assertEquals("Koncert jazzowy", title(list.getListView().getAdapter(), 1));
	}

	@Test
	public void eventPagerDownloadsTheArticleThenReadsItStoredAndReturnsToTheRow() throws Exception {
		ActivityListaEvents list = openList(1); // film: one upcoming event
		// Position 1 is the first event, just below the top spacer.
		shadowOf(list.getListView()).performItemClick(1);
		// ActivityListaEvents starts the pager for a result, so the pager can report back a row.
		Intent toEvents = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("film", toEvents.getStringArrayExtra("category")[0]);
		ActivityEvents events = Robolectric.buildActivity(ActivityEvents.class, toEvents).setup().get();
		// The article is downloaded by a background task, which must finish before the text is
		// read.
		OrientacjaTestRunner.finishTasks();
		assertEquals("Seans pod chmurką.", ((TextView) events.findViewById(R.id.shortDesc)).getText().toString());
		assertEquals("Kino pod gwiazdami", ((TextView) events.findViewById(R.id.title)).getText().toString());
		// The downloaded article 501 is now stored once.
		assertEquals(1, db.getArticle("501").length);
		events.showMap(null);
		assertEquals("film", shadowOf(events).getNextStartedActivity().getStringArrayExtra("category")[0]);

		// A second pager with the same intent shows the text with no tasks run, so the stored
		// article is read.
		ActivityEvents again = Robolectric.buildActivity(ActivityEvents.class, toEvents).setup().get();
		assertEquals("stored, no download", "Seans pod chmurką.", ((TextView) again.findViewById(R.id.shortDesc)).getText().toString());

		again.onBackPressed();
		// Back returns result code 1 with the index of the shown event, here 0 for the first row.
		assertEquals(1, shadowOf(again).getResultCode());
		assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("position", -1));
	}

	@Test
	public void eventPagerPagesEveryEventOfTheList() throws Exception {
		ActivityListaEvents list = openList(0); // all
		// The two spacer rows are not events, so they are not counted.
		int rows = list.getListView().getAdapter().getCount() - 2;
		shadowOf(list.getListView()).performItemClick(3);
		ActivityEvents events = Robolectric.buildActivity(ActivityEvents.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		ViewPager pager = (ViewPager) events.findViewById(R.id.pager);
		assertEquals(rows, pager.getAdapter().getCount());
		// List row 3 is event index 2, because the top spacer takes row 0.
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void singleEventFromAMapHidesTheMapButton() throws Exception {
		// The first upcoming event of category 4 is the club night.
		String[] event = db.getEvents(ClassCategory.getInstance()[4], null, false, true)[0];
		ActivityEvent screen = openEvent("map", event, 4);
		OrientacjaTestRunner.finishTasks();
		assertEquals("Noc klubowa", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertEquals("Najlepsi DJ-e regionu w klubie Andergrant.", ((TextView) screen.findViewById(R.id.description)).getText().toString());
		// Opened from a map, the screen hides its own map button.
		assertEquals(View.GONE, screen.findViewById(R.id.showMap).getVisibility());

		screen = openEvent("list", event, 4);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.showMap).getVisibility());
		screen.showMap(null);
		// Opened from a list, the button starts ActivityMap.
		assertEquals(ActivityMap.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eventWithoutCoordinatesHasNoMapButton() throws Exception {
		// The second upcoming event of category 3 has no coordinates.
		String[] event = db.getEvents(ClassCategory.getInstance()[3], null, false, true)[1];
		assertEquals("Bieg Kopernikański", event[2]);
		ActivityEvent screen = openEvent("list", event, 3);
		assertEquals(View.GONE, screen.findViewById(R.id.showMap).getVisibility());
	}

	@Test
	public void unknownArticleLeavesTheTextEmpty() throws Exception {
		String[] event = db.getEvents(ClassCategory.getInstance()[5], null, false, true)[3];
		assertEquals("Spotkanie autorskie", event[2]);
		ActivityEvent screen = openEvent("map", event, 5);
		OrientacjaTestRunner.finishTasks();
		// For an event whose article cannot be found, the description stays empty and nothing is
		// stored under id 999.
		assertEquals("", ((TextView) screen.findViewById(R.id.description)).getText().toString());
		assertEquals(0, db.getArticle("999").length);
	}
}
