/*
 * Tests the promotions list and the coupon flow against the API server that the runner starts.
 * Each test opens the list through ActivityMain with a fresh device id, because the server tracks
 * coupons per device. Coupon codes are stored in the local database, which the tests read through
 * db and, in one case, change through DatabaseHelper. A click that reaches the server is followed
 * by finishTasks before its toast or visibility is checked.
 */
package pl.wm.orientacja;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.wm.database.DatabaseControlReadOnly;
import pl.wm.database.DatabaseHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OrientacjaTestRunner.class)
public class PromoTest {

	ActivityListaPromo list;
	DatabaseControlReadOnly db;

	@Before
	public void openPromotions() throws Exception {
		// a device of its own for each test, as the stand-in remembers the coupons of each device
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-" + System.nanoTime());
		db = new DatabaseControlReadOnly(RuntimeEnvironment.getApplication());
		// A current time means ActivityMain starts without downloading events.
		db.updateOptions(System.currentTimeMillis() / 1000);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.onPolecaneClick(null);
		list = Robolectric.buildActivity(ActivityListaPromo.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Waits for the list's download to finish and fill its adapter.
		OrientacjaTestRunner.finishTasks();
	}

	ActivityPromo openPromo(int row) {
		shadowOf(list.getListView()).performItemClick(row);
		return Robolectric.buildActivity(ActivityPromo.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	static String label(ActivityPromo promo) {
		return ((Button) promo.findViewById(R.id.commit)).getText().toString();
	}

	@Test
	public void promotionsListShowsTheCurrentOnesAndOpensOne() {
		// The count is one row more than the two promotions; rows 1 and 2 are the promotions
		// themselves.
		assertEquals(1 + 2, list.getListView().getAdapter().getCount());
		View row = list.getListView().getAdapter().getView(1, null, null);
		assertEquals("Kawa -50%", ((TextView) row.findViewById(R.id.title)).getText().toString());
		ActivityPromo promo = openPromo(2);
		assertEquals("Wejściówka do klubu", ((TextView) promo.findViewById(R.id.title)).getText().toString());
		assertEquals("Kupon jest ważny do końca promocji.", ((TextView) promo.findViewById(R.id.info)).getText().toString());
		// Opening the list also stored both promotions in the local database.
		assertEquals(2, db.getPromocje().length);
	}

	@Test
	public void couponIsDownloadedCountedDownAcceptedAndThenRefused() throws Exception {
		ActivityPromo promo = openPromo(1);
		assertEquals("Pobierz kupon!!\nPamiętaj, że masz 15 minut na jego wykorzystanie", label(promo));
		promo.findViewById(R.id.commit).performClick();
		OrientacjaTestRunner.finishTasks();
		assertEquals(View.VISIBLE, promo.findViewById(R.id.coupon).getVisibility());
		assertEquals(1, db.getCode("1").length);
		// Sleeping 1.1 s lets the one-second countdown tick come due, and idling runs it. The
		// 15-minute window has then shown 14 or 15 minutes.
		Thread.sleep(1100);
		shadowOf(promo.getMainLooper()).idle();
		assertTrue(((TextView) promo.findViewById(R.id.coupon_time)).getText().toString().matches("0g 1[45]m \\d\\ds"));

		promo.findViewById(R.id.coupon_accept).performLongClick();
		OrientacjaTestRunner.finishTasks();
		assertEquals("Kupon zaakceptowany.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, promo.findViewById(R.id.coupon_accept).getVisibility());
		// The code counts as existing only after the server accepts it; the refused case at the
		// end of this class stays false.
		assertTrue(db.checkCodeExist("1"));
		promo.onBackPressed();

		// one more coupon is allowed here, but the stand-in knows this device has used one
		promo = openPromo(1);
		promo.findViewById(R.id.commit).performClick();
		OrientacjaTestRunner.finishTasks();
		assertEquals(promo.getString(R.string.cupon_used), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, promo.findViewById(R.id.coupon).getVisibility());
		assertEquals("Nie możesz już pobrać tego kuponu.", label(openPromo(1)));
	}

	@Test
	public void storedCodeIsShownAgainAndAPromotionToItsEndHasNoCountdown() throws Exception {
		ActivityPromo promo = openPromo(2);
		assertEquals("Pobierz kupon!!\nMożesz go wykorzystać do końca trwania promocji.", label(promo));
		promo.findViewById(R.id.commit).performClick();
		OrientacjaTestRunner.finishTasks();
		assertEquals("Kupon można wykorzystać do końca trwania promocji.", ((TextView) promo.findViewById(R.id.dis)).getText().toString());
		// A coupon that lasts to the end of the promotion gets no countdown text.
		assertEquals("", ((TextView) promo.findViewById(R.id.coupon_time)).getText().toString());

		promo = openPromo(2);
		assertEquals("Pobrałeś już ten kupon.\nKliknij tutaj, aby go wyświetlić.", label(promo));
		promo.findViewById(R.id.commit).performClick();
		assertEquals(View.VISIBLE, promo.findViewById(R.id.coupon).getVisibility());
	}

	@Test
	public void couponOfAnotherDayCanNotBeDownloaded() throws Exception {
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives Sunday = 0.
		// Mapping 0 to 7 and then taking % 7 + 1 gives tomorrow: Saturday 6 becomes 7, and Sunday
		// 7 becomes 1.
		int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1; // Monday = 1
		ContentValues days = new ContentValues();
		days.put("days", Integer.toString((today == 0 ? 7 : today) % 7 + 1));
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Only promotion 1 is limited to tomorrow; its row is written directly, bypassing the app.
		helper.getWritableDatabase().update("Promo", days, "id=?", new String[] { "1" });
		helper.close();
		ActivityPromo promo = openPromo(1);
		assertEquals("Kupon nie jest aktywny w dzisiejszym dniu.", label(promo));
		promo.findViewById(R.id.commit).performClick(); // no stored code to show
		assertEquals(View.GONE, promo.findViewById(R.id.coupon).getVisibility());
	}

	@Test
	public void codeThatTheServerRefusesStaysUnaccepted() throws Exception {
		// Stores a code for promotion 2 that the server never issued, so commit shows it without a
		// download and the accept call is refused.
		db.addCode("2", "NOTGIVEN", "1111111");
		ActivityPromo promo = openPromo(2);
		promo.findViewById(R.id.commit).performClick();
		promo.findViewById(R.id.coupon_accept).performLongClick();
		OrientacjaTestRunner.finishTasks();
		assertEquals("Nieprawidłowy kupon.", ShadowToast.getTextOfLatestToast());
		assertFalse(db.checkCodeExist("2"));
		assertEquals(View.VISIBLE, promo.findViewById(R.id.coupon_accept).getVisibility());
	}
}
