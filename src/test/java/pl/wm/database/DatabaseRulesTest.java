/*
 * Robolectric tests of the database rules. addEvent writes single events relative to today, and
 * names reduces a result to the first lines of its names. The tests check which events land in the
 * upcoming, archive and time-window queries, how coupon codes are counted and expire, the stored
 * update time and the marker name and colour of a category id.
 */
package pl.wm.database;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.wm.orientacja.OrientacjaTestRunner;

import static org.junit.Assert.*;

@RunWith(OrientacjaTestRunner.class)
public class DatabaseRulesTest {

	DatabaseControlReadOnly db;

	@Before
	public void setUp() {
		db = new DatabaseControlReadOnly(RuntimeEnvironment.getApplication());
	}

	private void addEvent(int id, int daysFromNow, String hour, int category, int article) throws Exception {
		// The day is today shifted by whole days of 86,400,000 milliseconds, formatted as
		// year-month-day in the local time zone.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
		db.open();
		// The name carries a CRLF and a trailing U+2029 so that the test can check how stored text
		// is cleaned.
		db.addEvent(new JSONObject().put("name", "E" + id + "\r\nline\u2029").put("place", "P").put("start", day).put("end", day)
				.put("hour", hour).put("longitude", "20.5").put("latitude", "53.7").put("media", "m")
				.put("category_id", category).put("article_id", article), id);
		// Each insert opens and closes the database itself, so the test reads go through a closed
		// one.
		db.close();
	}

	private static String names(String[][] rows) {
		StringBuilder s = new StringBuilder();
		for (String[] row : rows)
			s.append(row[2].substring(0, row[2].indexOf('\n'))).append(' ');
		return s.toString().trim();
	}

	@Test
	public void eventsSplitIntoUpcomingArchiveAndTimeWindows() throws Exception {
		// E1 is today with hour "null", E2 and E3 are in the past, E4 and E5 are three days ahead
		// with the same article, and E6 is in category 3, tomorrow.
		addEvent(1, 0, "null", 1, 1); // today without an hour: upcoming until the day ends
		addEvent(2, -1, "10:00", 1, 2);
		addEvent(3, -3, "10:00", 1, 3);
		addEvent(4, 3, "10:00", 1, 4);
		addEvent(5, 3, "12:00", 1, 4); // same article as 4: one row
		addEvent(6, 1, "12:00", 3, 6); // another category, inside the next two days at any hour
		// Index 1 of the category table is the film category that E1 to E5 belong to.
		String[] film = ClassCategory.getInstance()[1];
		// Upcoming gives E1 and E4: E2 and E3 are past, E5 shares E4's article and E6 is in
		// another category.
		assertEquals("E1 E4", names(db.getEvents(film, null, false, true)));
		assertEquals("E2 E3", names(db.getEvents(film, null, true, false)));
		// The window end is in epoch seconds, two days from now.
		String inTwoDays = Long.toString(System.currentTimeMillis() / 1000 + 2 * 86400);
		// Only E1 of the film events falls before the window's end.
		assertEquals("E1", names(db.getEvents(film, inTwoDays, false, false)));
		// A null category drops the category filter, which adds E6.
		assertEquals("E1 E6", names(db.getEvents(null, inTwoDays, false, false)));
		// Six events minus the duplicate article leave 5 rows.
		assertEquals(5, db.getEvents(null, null, false, false).length);
		// The stored name has its CRLF turned into a single line break and the U+2029 removed.
		assertEquals("E1\nline", db.getEvents(film, null, false, true)[0][2]);
	}

	@Test
	public void couponRulesCountStoredCodesAndAcceptedOnes() throws Exception {
		db.open();
		// org.json accepts unquoted keys and single-quoted strings, which keeps the fixture short.
		db.addPromo(new JSONObject("{id:7,title:t,short_title:s,description:d,lead:l,p_from:'2000-01-01',p_to:'2999-01-01',"
				+ "image:i,small_logo:s,days:'1,2,3,4,5,6,7',p_count:5,people:2,times:1,time_to_use:15,id_club:1,active:1,alert_message:a}"));
		db.close();
		assertTrue(db.checkCanCodeDownloadToday("7"));
		// An id with no stored promotion is refused.
		assertFalse("unknown promotion", db.checkCanCodeDownloadToday("8"));
		// The third argument of addCode is a lifetime in minutes, so "15" gives 900 seconds.
		db.addCode("7", "A", "15");
		assertTrue(db.checkCanCodeDownload("7"));
		assertFalse(db.checkCodeExist("7"));
		assertEquals("A", db.getCode("7")[0][0]);
		long expires = Long.parseLong(db.getCode("7")[0][1]) - System.currentTimeMillis() / 1000;
		// The lower bound of 890 leaves time for the test to run between storing and checking.
		assertTrue(expires > 890 && expires <= 900);
		// After acceptCode the code counts as existing but is no longer listed.
		db.acceptCode("7");
		assertTrue(db.checkCodeExist("7"));
		assertEquals("accepted codes are not shown", 0, db.getCode("7").length);
		// A lifetime of "0" stores a code that has already expired.
		db.addCode("7", "B", "0");
		assertEquals("expired codes are not shown", 0, db.getCode("7").length);
		// With two codes stored for the promotion, another download is refused.
		assertFalse("two of two", db.checkCanCodeDownload("7"));
	}

	@Test
	public void updateTimeStartsAtZero() {
		// A fresh database reports 0 before any update time has been stored.
		assertEquals(0, db.getLastUpdateValue());
		db.updateOptions(123);
		assertEquals(123, db.getLastUpdateValue());
	}

	@Test
	public void markerNameAndColourComeFromTheFirstGroupOfTheId() {
		// The ids "9" and "99" map to different markers, so the whole id text decides the result,
		// not just its first digit.
		assertArrayEquals(new String[] { "clubb", "#0f828f" }, ClassCategory.getMarkerNameAndColor("12"));
		assertArrayEquals(new String[] { "kult", "#a4800d" }, ClassCategory.getMarkerNameAndColor("9"));
		assertArrayEquals(new String[] { "muza", "#4e148a" }, ClassCategory.getMarkerNameAndColor("99"));
	}
}
