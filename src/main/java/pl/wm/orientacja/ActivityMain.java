/*
 * Sets up the home screen and decides whether to refresh event data from the server. onCreate
 * configures the shared image loader, shows the logo, and fills a ViewPager with one fragment per
 * category entry, with overlapping neighbour pages. It then compares the stored last-update time
 * with the current time. If the refresh is due, DownloadEvents runs: onPreExecute opens the
 * database and shows a progress dialog, doInBackground fetches a JSON "calendar" object and stores
 * each entry, and onPostExecute closes the database and records the time only when no error was
 * flagged. The clicked_inf flag links the info and promo click handlers to onPause so it can pick
 * the exit animation.
 */
package pl.wm.orientacja;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pl.wm.database.ClassCategory;
import pl.wm.database.DatabaseControlReadOnly;
import pl.wm.other.AppRate;
import pl.wm.other.ImageFactory;

public class ActivityMain extends FragmentActivity {

	DatabaseControlReadOnly db;

	/**
	 * Measured in seconds: onCreate and onPostExecute both divide currentTimeMillis by 1000 before
	 * comparing with or storing this threshold.
	 */
	private static long UPDATE_TIME = 36000; // aktualizuj co 10 godzin
	ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set to true by onPolecaneClick and onInfoClick so that the next onPause skips its
     * slide-right transition, which would override their slide-up one; onPause then resets it.
     */
    boolean clicked_inf = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_main);
		
	    // The singleton loader must be initialised before anything loads an image through it. LIFO
	    // order loads the most recently requested images first, and disc cache files are named by
	    // MD5.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
        // Initialize ImageLoader with configuration.
        imageLoader.init(config);

	    ImageView logo = (ImageView) findViewById(R.id.logo);
	    logo.setImageBitmap(ImageFactory.getInstance().getImage(R.drawable.logo,this));

		List<Fragment> fragments = getFragments();
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);

		AdapterMyPage pageAdapter = new AdapterMyPage(
				getSupportFragmentManager(), fragments);
		
	    pager.setAdapter(pageAdapter);
	    
	    pager.setCurrentItem(4800);

	    // negative page margin so that neighbouring pages overlap and stay visible
		float wsp = ((float) getResources().getDisplayMetrics().heightPixels/getResources().getDisplayMetrics().widthPixels);
		// Example: on a 1080x1920 screen wsp is about 1.78, so the margin is -(1080 / 8.89), which
		// is -121.5 and truncates to -121 px.
		int width = (int) -(getResources().getDisplayMetrics().widthPixels / (5.0f*wsp));

        pager.setPageMargin(width);
		
		// Keeps two pages on each side alive, so the neighbours that show through the negative
		// margin are already built.
		pager.setOffscreenPageLimit(2);
		db = new DatabaseControlReadOnly(this);
		long last = db.getLastUpdateValue();
		long curent = System.currentTimeMillis() / 1000;
		// Math.abs means a stored time lying in the future by more than UPDATE_TIME also triggers
		// a refresh.
		if(Math.abs(curent - last)>UPDATE_TIME){
			new DownloadEvents().execute("");
		}
		else{
			// The rating prompt is offered only on launches that do not start a download.
			AppRate.app_launched(this);
		}
	}

	/**
	 * Layout click handler that starts the same refresh as onCreate, without checking UPDATE_TIME.
	 */
	public void download(View v) {
		new DownloadEvents().execute("");
	}

	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
		// Builds one page per String[] that ClassCategory yields, in its iteration order.
		for (String[] cat : ClassCategory.getInstance()) {
			fList.add(FragmentMy.newInstance(cat));
		}
		return fList;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!clicked_inf){
			overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
		}
		else{
			clicked_inf = false;
		}
	}
	
	public void onPolecaneClick(View v) {
		clicked_inf = true;
		Intent intentLista = new Intent(ActivityMain.this,
				ActivityListaPromo.class);
		startActivity(intentLista);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	 
	public void onInfoClick(View v) {
		clicked_inf = true;
		Intent intentLista = new Intent(ActivityMain.this,
				ActivityInfo.class);
		startActivity(intentLista);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	 
	private class DownloadEvents extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog;
		/**
		 * Set by any entry that is not a JSON object or by any exception; when set, onPostExecute
		 * leaves the last-update time unchanged so the next launch retries.
		 */
		boolean error = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Opened on the UI thread before the background work starts and closed in
			// onPostExecute, so doInBackground always writes to an open database.
			db.open();
			String pdMsg = getResources().getString(R.string.cupon_alert_message);
			dismissCurrentProgressDialog();
			progressDialog = new ProgressDialog(ActivityMain.this);
			progressDialog.setMessage(pdMsg);
			progressDialog.setTitle("Aktualizacja imprez!");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				String url = getResources().getString(R.string.host)
						+ "calendar/id/" + "/*last_version*/";

				HttpGet get = new HttpGet(url);
				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);

				// A non-200 status skips parsing without setting error, so onPostExecute still
				// records the update time.
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(rp.getEntity());
					JSONObject ob = new JSONObject(result)
							.getJSONObject("calendar");
					Iterator<?> iter = ob.keys();
					HashMap<String, JSONObject> objects_js = new HashMap<String, JSONObject>();

					// An entry whose value is not an object flags error but is only skipped; the
					// other entries are still stored.
					while (iter.hasNext()) {
						String key = (String) iter.next();
						try {
							objects_js.put(key, ob.getJSONObject(key));
						} catch (JSONException e) {
							error = true;
						}
					}

					progressDialog.setMax(objects_js.size());
					int i = 0;
					for (String key : objects_js.keySet()) {
						// Each key is parsed as the integer id. A non-numeric key throws, which is
						// caught below, stops the remaining inserts and flags error.
						db.addEvent(objects_js.get(key), Integer.valueOf(key));
						i++;
						progressDialog.setProgress(i);
					}
				}
			} catch (Exception e) {
				error = true;
			}
			return null;
		}

		public void dismissCurrentProgressDialog() {
			if (this.progressDialog != null) {
				progressDialog.hide();
				progressDialog.dismiss();
				// Nulling the field makes a second call, as in onPostExecute after onPreExecute,
				// do nothing.
				progressDialog = null;
			}
		}

		@Override
		protected void onPostExecute(Void args) {
			db.close();
			if (!error) {
				db.updateOptions(System.currentTimeMillis() / 1000);
			}
			dismissCurrentProgressDialog();
		}
	}

	public void onBackPressed(){
		// Clears the ImageFactory images (including the logo) before leaving the screen.
		ImageFactory.getInstance().clear();
		super.onBackPressed();
	}
 
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start here and stop in onStop, keeping each visible period paired.
		EasyTracker.getInstance(this).activityStart(this);
	}
 
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
