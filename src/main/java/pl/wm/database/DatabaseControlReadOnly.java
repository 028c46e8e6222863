/*
 * Wraps the app's SQLite database of offers, coupons, calendar events, articles and a stored
 * last-update value. Most public methods open the database, run one query or write, close it, and
 * return rows as a String[][] built by getAllItemsFromCursor. addPromo, addEvent and addArticle
 * neither open nor close, so the caller must call open first and close afterwards; this lets many
 * inserts share one connection. Coupon expiry is kept as Unix seconds, and event filters convert
 * start date plus hour into Unix seconds inside SQL to compare with the current time.
 */
package pl.wm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseControlReadOnly {
	/**
	 * Null until open is first called; the methods that query it directly call open themselves.
	 */
	protected SQLiteDatabase database;
	private Context context;
	private DatabaseHelper dbHelper;

	public DatabaseControlReadOnly(Context context) {
		this.context = context;
	}

	/**
	 * A new helper is created on each call, so close always acts on the helper from the latest
	 * open. SQLiteException propagates if the database cannot be opened.
	 */
	public DatabaseControlReadOnly open() throws SQLiteException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Copies one offer from JSON into the Promo row with the same id, replacing any existing row,
	 * so repeated downloads update rather than duplicate. A missing or mistyped field raises
	 * JSONException before the write, and the offer is skipped after the stack trace. The JSON
	 * keys p_count, people, times, time_to_use and id_club are stored under differently named
	 * columns.
	 */
	public void addPromo(JSONObject object) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("id", object.getInt("id"));
			cv.put("title",  object.getString("title"));
			cv.put("short_title",  object.getString("short_title"));
			cv.put("description",  object.getString("description"));
			cv.put("lead",  object.getString("lead"));
			cv.put("p_from", object.getString("p_from"));
			cv.put("p_to", object.getString("p_to"));
			cv.put("image", object.getString("image"));
			cv.put("small_logo", object.getString("small_logo"));
			cv.put("days",  object.getString("days"));
			cv.put("ilosc", object.getInt("p_count"));
			cv.put("ile_razy_wykorzystanie", object.getInt("people"));
			cv.put("co_jaki_czas", object.getInt("times"));
			cv.put("czas_wykorzystania", object.getInt("time_to_use"));
			cv.put("club_id", object.getInt("id_club"));
			cv.put("active", object.getInt("active"));
			cv.put("alert_message", object.getString("alert_message"));
			database.replace("Promo", null, cv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String[][] getPromocje() {
		open();
		// Returns only active offers whose p_from..p_to range includes today's date, with the
		// earliest ending first. SQLite's date('now') is in UTC.
		Cursor mCursor = database.rawQuery("SELECT id, title, description, image , p_from, p_to, czas_wykorzystania, short_title, small_logo, alert_message FROM Promo WHERE p_from <= date('now') AND p_to >= date('now') AND active = 1 ORDER BY p_to;", null);
		String[][] text = getAllItemsFromCursor(mCursor);
		mCursor.close();
		close();
		return text;
	}
	
	/**
	 * The row id comes from the caller, not the JSON, and replace overwrites any earlier event
	 * with that id. In the name, Windows line breaks become \n and U+2029 paragraph separators are
	 * removed.
	 */
	public void addEvent(JSONObject object, int id) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("name",  object.getString("name").replace("\r\n", "\n").replace("\u2029", ""));
			cv.put("place",  object.getString("place"));
			cv.put("start", object.getString("start"));
			cv.put("end", object.getString("end"));
			cv.put("hour", object.getString("hour"));
			cv.put("longitude", object.getString("longitude"));
			cv.put("latitude", object.getString("latitude"));
			cv.put("media_url", object.getString("media"));
			cv.put("category_id", object.getInt("category_id"));
			cv.put("article_id", object.getInt("article_id"));
			database.replace("Calendar", null, cv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void addArticle(JSONObject object) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("id", object.getInt("id"));
			cv.put("short_description", object.getString("lead").replace("\r\n", "\n").replace("\u2029", ""));
			cv.put("description", object.getString("text").replace("\r\n", "\n").replace("\u2029", ""));
			// Uses insert rather than replace, so an existing row is never overwritten. On a
			// constraint failure, SQLiteDatabase.insert returns -1 instead of throwing.
			database.insert("Article", null, cv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void addCode(String promo_id, String code, String time_to_use) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		cv.put("promo_id", promo_id);
		// Expiry in Unix seconds is now plus minutes times 60; time_to_use "30" at 1000000000
		// gives 1000001800. A non-numeric time_to_use throws NumberFormatException.
		cv.put("time", Long.toString(Integer.valueOf(time_to_use)*60+System.currentTimeMillis() / 1000L));
		database.insert("Coupon", null, cv);
		
		close();
	}
	
	/**
	 * True only if today's weekday number, Monday 1 to Sunday 7, appears in the offer's
	 * comma-separated days. For example, days "1,2,3" on a Wednesday gives 3 and returns true. An
	 * unknown promo_id gives false.
	 */
	public boolean checkCanCodeDownloadToday(String promo_id) {
		boolean odpowiedz = false;
		open();
		Cursor mCursor = database.rawQuery("SELECT days FROM Promo WHERE id=?;", new String[] {promo_id});
		if (mCursor.moveToFirst()) {
			// Calendar counts Sunday as 1; shift to Monday = 1 ... Sunday = 7
			int dzien = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
			if(dzien==0) dzien=7;
			String[] dni = mCursor.getString(0).split(",");
			for(String day : dni) {
				if(day.equalsIgnoreCase(Integer.toString(dzien))) {
					odpowiedz = true;
				}
			}
		}
		mCursor.close();
		close();
		
		return odpowiedz;
	}
	
	/**
	 * True while the number of stored coupons for the offer is below its ile_razy_wykorzystanie
	 * limit; with a limit of 2 and two stored coupons it returns false. Every coupon counts,
	 * whatever its status or expiry. An unknown offer gives false.
	 */
	public boolean checkCanCodeDownload(String promo_id) {
		boolean odpowiedz = false;
		open();
		Cursor mCursor = database.rawQuery("SELECT ile_razy_wykorzystanie FROM Promo WHERE id=?;", new String[] {promo_id});
		if (mCursor.moveToFirst()) {
			int ile_razy_mozliwe = mCursor.getInt(0);
			Cursor licznik = database.rawQuery("SELECT COUNT(*) FROM Coupon WHERE promo_id=?;", new String[] {promo_id});
			if (licznik.moveToFirst()) {
				int ile_jest = licznik.getInt(0);
				if(ile_razy_mozliwe > ile_jest)
					odpowiedz = true;
			}
			licznik.close();
		}
		mCursor.close();
		close();
		
		return odpowiedz;
	}
	
	public boolean checkCodeExist(String promo_id) {
		boolean odpowiedz = false;
		open();
		// checks whether any coupon for this offer has already been accepted
		Cursor mCursor = database.rawQuery("SELECT COUNT(*) FROM Coupon WHERE promo_id=? AND status=1;", new String[] {promo_id});
		if (mCursor.moveToFirst()) {
			int liczba = mCursor.getInt(0);
			if(liczba!=0)
				odpowiedz = true;
		}
		mCursor.close();
		close();
		
		return odpowiedz;
	}
	
	/**
	 * Each result row is [code, time], where time is the expiry in seconds set by addCode. The
	 * current time is concatenated into the SQL, while promo_id is bound as a parameter.
	 */
	public String[][] getCode(String promo_id) {
		open();
		// only unused codes that have not expired yet
		Cursor mCursor = database.rawQuery("SELECT code,time FROM Coupon WHERE promo_id=? AND status=0 AND time>"+Long.toString(System.currentTimeMillis() / 1000L)+";", new String[] {promo_id});
		String[][] text = getAllItemsFromCursor(mCursor);
		mCursor.close();
		
		close();
		
		return text;
	}
	
	public void acceptCode(String promo_id) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("status", 1);
		// Sets status 1 on every coupon of the offer, so checkCodeExist then reports true and
		// getCode stops returning them.
		database.update("Coupon", cv, "promo_id=?", new String[] {promo_id});

		close();
	}
	
	public long getLastUpdateValue() {
		open();
		// The literal is octal zero, so 0 is returned when Options has no row with id 0.
		long wartosc = 00000000000;
		Cursor mCursor = database.query("Options", new String[] {"value"}, "id=?", new String[] {"0"}, null, null, null);
		if (mCursor.moveToFirst())
			wartosc = mCursor.getLong(0);
		mCursor.close();
		close();
		
		return wartosc;
	}
	
	public void updateOptions(long wartosc) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("value", wartosc);
		// Updates only an existing row with id 0; if no such row exists, nothing is written.
		database.update("Options", cv, "id=?", new String[] {"0"});

		close();
	}
	
	/**
	 * Builds the WHERE clause by concatenating string parts in a fixed order: category, the
	 * joining and, then one time condition. archive takes precedence over future. Either flag
	 * needs category to be non-null and uses its ids field, index 2 of a ClassCategory row.
	 * Otherwise, time is an upper bound in Unix seconds that limits events to those starting
	 * between now and time.
	 */
	public String[][] getEvents(String[] category, String time, boolean archive, boolean future) {
		open();
		
		String where = "";
		String category_ids = "";
		String editTime = "";
		String archiveTime = "";
		String futureTime = "";
		String and = "";
		
		if(archive) {
			where = " where ";
			and = " and ";
			// julianday minus 2440587.5 gives days since the Unix epoch, and multiplying by 86400
			// gives seconds. An hour stored as the text 'null' counts as 23:59 of that day. Here,
			// events that started before now are kept.
			archiveTime = "((julianday(start || (case when hour='null' then ' 23:59' else (' '||hour) end)) - 2440587.5)*86400.0) < "+Long.toString(System.currentTimeMillis()/1000L);
			category_ids = "category_id IN("+category[2]+")";
			
		} else if(future) {
			where = " where ";
			and = " and ";
			futureTime = "((julianday(start || (case when hour='null' then ' 23:59' else (' '||hour) end)) - 2440587.5)*86400.0) > "+Long.toString(System.currentTimeMillis()/1000L);
			category_ids = "category_id IN("+category[2]+")";
			
		} else {
			// With neither filter set, the query lists all events.
			if(category==null && time==null) {
				// no filter
			} else {
				if(category==null && time!=null) {
					where = " where ";
					editTime = "(((julianday(start || (case when hour='null' then ' 23:59' else (' '||hour) end)) - 2440587.5)*86400.0) < "+time+") AND "+"((julianday(start || (case when hour='null' then ' 23:59' else (' '||hour) end)) - 2440587.5)*86400.0) > "+System.currentTimeMillis()/1000L;
					
				} else {
					if(category!=null && time==null) {
						where = " where ";
						category_ids = "category_id IN("+category[2]+")";
					} else {
						where = " where ";
						and = " and ";
						category_ids = "category_id IN("+category[2]+")";
						editTime = "(((julianday(start || (case when hour='null' then ' 23:59' else (' '||hour) end)) - 2440587.5)*86400.0) < "+time+") AND "+"((julianday(start || (case when hour='null' then ' 23:59' else (' '||hour) end)) - 2440587.5)*86400.0) > "+System.currentTimeMillis()/1000L;
					}
				}
			}
		}
				
		// GROUP BY article_id keeps one row per article. Archive mode lists newest first with at
		// most 200 rows; other modes list oldest first. The fifth column is an empty string
		// literal, so field 4 of each row is always empty.
		Cursor mCursor = database.rawQuery("SELECT media_url, start, name, place, '',longitude,latitude,article_id,category_id FROM Calendar"+where+category_ids+and+archiveTime+futureTime+editTime+" GROUP BY article_id ORDER BY start "+(archive ? "DESC LIMIT 200" : "ASC")+";", null);
		String[][] text = getAllItemsFromCursor(mCursor);
		mCursor.close();
		close();
		
		return text;
	}
	
	public String[][] getArticle(String idArticle) {
		open();
		Cursor mCursor = database.rawQuery("SELECT short_description, description FROM Article WHERE id=?;", new String[] {idArticle});
		String[][] text = getAllItemsFromCursor(mCursor);
		mCursor.close();
		close();
		
		return text;
	}
	
	/**
	 * Fills a [rows][columns] array of strings row by row. The outer loop runs once for a
	 * non-empty cursor, because the inner loop moves past the last row. An empty cursor reports
	 * isAfterLast at once and yields a zero-length array. Values are read with getString, so
	 * numbers come back as text and NULL as null.
	 */
	private String[][] getAllItemsFromCursor(Cursor mCursor) {
		String[][] elementy = new String[mCursor.getCount()][mCursor.getColumnCount()];
		while (!mCursor.isAfterLast()) {
			mCursor.moveToFirst();
			for (int j = 0; j < mCursor.getCount(); j++) {
				for (int i = 0; i < mCursor.getColumnCount(); i++) {
					elementy[j][i] = mCursor.getString(i);
				}
				mCursor.moveToNext();
			}
		}
		return elementy;
	}
}
