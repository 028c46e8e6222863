/*
 * Shows one event's details. It reads the category and event string arrays from the launching
 * intent, colours and decorates the screen from the event's category key, and fills the date,
 * title, address and picture straight from the event array. The article text comes from the local
 * database when it holds an entry for the event's id; otherwise the inner DownloadEvents task
 * fetches it over HTTP, stores it and fills the same two text views. The map button opens
 * ActivityMap with the same arrays.
 */
package pl.wm.orientacja;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.wm.database.ClassCategory;
import pl.wm.database.DatabaseControlReadOnly;
import pl.wm.other.ClassMethods;
import pl.wm.other.FontFactory;
import pl.wm.other.ImageFactory;
import pl.wm.other.Utils;

public class ActivityEvent extends Activity {

	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Listener from ClassMethods whose static displayedImages set is emptied in onBackPressed.
	 */
	private ImageLoadingListener animateFirstListener = new ClassMethods.AnimateFirstDisplayListener();
	TextView shortDesc, description;
	DatabaseControlReadOnly db;
	Animation anim;
	/**
	 * cat is only passed on. event is read by index: 0 picture URL, 1 date, 2 title, 3 address, 7
	 * article id and 8 category key, while 5 and 6 are compared with the text "null".
	 */
	String[] cat, event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_event);

		db = new DatabaseControlReadOnly(this);

		anim = AnimationUtils.loadAnimation(this, R.anim.anim_textview);

		TextView data = (TextView) findViewById(R.id.data);
		TextView adress = (TextView) findViewById(R.id.address);
		TextView title = (TextView) findViewById(R.id.title);
		shortDesc = (TextView) findViewById(R.id.shortDesc);
		description = (TextView) findViewById(R.id.description);
		ImageView picture = (ImageView) findViewById(R.id.picture);

		Typeface ubuntuMedium = FontFactory.getInstance().getFont("Ubuntu-Medium.ttf", getApplicationContext());
		data.setTypeface(ubuntuMedium);
		adress.setTypeface(ubuntuMedium);
		title.setTypeface(ubuntuMedium);
		shortDesc.setTypeface(ubuntuMedium);

		Bundle exBundle = getIntent().getExtras();
		cat = exBundle.getStringArray("category");
		event = (String[]) exBundle.get("event");

		RelativeLayout back = (RelativeLayout) findViewById(R.id.background);
		// info[0] names the header drawable ("head_" + info[0]) and info[1] is a colour string;
		// Color.parseColor throws on a malformed value.
		String[] info = ClassCategory.getMarkerNameAndColor(event[8]);
		back.setBackgroundColor(Color.parseColor(info[1]));

		ImageView header = (ImageView) findViewById(R.id.header);
		ImageView bottomImg = (ImageView) findViewById(R.id.bottomImage);

		header.setImageBitmap(ImageFactory.getInstance().getImage(Utils.getResourseId("head_" + info[0], this), this));

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisc(true).build();

		// An empty result starts the download; otherwise row 0 supplies the short text from column
		// 0 and the body from column 1.
		String[][] article = db.getArticle(event[7]);

		if (article.length == 0)
			new DownloadEvents().execute("");
		else {
			description.setText(article[0][1].trim());
			shortDesc.setText(article[0][0].trim());
			shortDesc.startAnimation(anim);
			description.startAnimation(anim);
		}

		String signature = getResources().getString(R.string.signature_event);
		// The "/n/" path segment of the picture URL is swapped for the signature_event string, so
		// ".../n/x.jpg" becomes ".../S/x.jpg" where S is that string.
		imageLoader.displayImage(event[0].replace("/n/", "/" + signature + "/"), picture, options,
				animateFirstListener);
		data.setText(event[1]);
		title.setText(event[2]);
		adress.setText(event[3]);

		// Google Analytics
		Tracker easyTracker = EasyTracker.getInstance(ActivityEvent.this);
		easyTracker.send(MapBuilder
				.createEvent("Widok Wydarzeń", "oglądanie wydarzenia", event[2],
						null).build());

		// The "activity" extra must be present or equalsIgnoreCase throws. The bar and the map
		// button are hidden when the caller is the map, or when either field 5 or 6 is the text
		// "null".
		if (exBundle.getString("activity").equalsIgnoreCase("map") || event[6].equalsIgnoreCase("null")
				|| event[5].equalsIgnoreCase("null")) {
			bottomImg.setVisibility(View.GONE);
			Button show_map = (Button) findViewById(R.id.showMap);
			show_map.setVisibility(View.GONE);
		} else
			bottomImg.setImageBitmap(ImageFactory.getInstance().getImage(R.drawable.bar_bt, this));
	}

	public void showMap(View v) {

		Intent mapintent = new Intent(ActivityEvent.this, ActivityMap.class);
		mapintent.putExtra("activity", "event");
		mapintent.putExtra("event", event);
		mapintent.putExtra("category", cat);
		startActivity(mapintent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	@Override
	public void onBackPressed() {
		// Forgets which images were already faded in and drops the loader's memory cache before
		// leaving; with cacheOnDisc set, later screens can still reload pictures from disc.
		ClassMethods.AnimateFirstDisplayListener.displayedImages.clear();
		imageLoader.clearMemoryCache();
		System.gc();
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Runs after super.onDestroy and releases the drawables under the background layout.
		ClassMethods.unbindDrawables(findViewById(R.id.background));
		System.gc();
	}

	/**
	 * Started only when the database has no article for event[7]. db is opened on the UI thread
	 * before the request and closed in onPostExecute, whether or not the request failed.
	 */
	private class DownloadEvents extends AsyncTask<String, Void, Void> {

		String[] article;
		/**
		 * Set by a non-200 status, an empty "article" array or any exception, including JSON
		 * parsing; onPostExecute then leaves the text views as they are.
		 */
		boolean error = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			db.open();
			// The slots hold id, lead and text from the first JSON entry; only lead and text are
			// shown.
			article = new String[3];
		}

		@Override
		protected Void doInBackground(String... vals) {

			try {
				String url = getResources().getString(R.string.host) + "article/" + "id/" + event[7];
				HttpClient hc = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);

				HttpResponse rp = hc.execute(get);

				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(rp.getEntity());

					JSONObject object = new JSONObject(result);
					final JSONArray events = object.getJSONArray("article");
					if (events.length() == 0) {
						error = true;
						return null;
					}
					JSONObject json = events.getJSONObject(0);
					article[0] = json.getString("id");
					article[1] = json.getString("lead");
					article[2] = json.getString("text");

					// Stores the whole entry, so the next visit to this event takes the cached
					// branch in onCreate.
					db.addArticle(json);
				} else
					error = true;

			} catch (Exception ex) {
				error = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			db.close();
			if (error)
				return;
			// U+2029 paragraph separators are removed before trimming; the cached branch in
			// onCreate only trims.
			shortDesc.setText(article[1].replace("\u2029", "").trim());
			description.setText(article[2].replace("\u2029", "").trim());
			shortDesc.startAnimation(anim);
			description.startAnimation(anim);
		}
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
