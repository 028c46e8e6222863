/*
 * Promotions list screen: onCreate sets the header and starts DownloadPromo. It opens the
 * database, stores every promotion of the server's reply off the main thread, then closes it,
 * reads all stored promotions into items and shows them through AdapterPromo. A row tap opens
 * ActivityPromo with that promotion's row.
 */
package pl.wm.orientacja;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.wm.coupons.AdapterPromo;
import pl.wm.database.DatabaseControlReadOnly;
import pl.wm.other.ImageFactory;

/**
 * Current promotions: downloaded into the Promo table, then listed from it.
 */
public class ActivityListaPromo extends ListActivity {

	ImageLoader imageLoader = ImageLoader.getInstance();
	DatabaseControlReadOnly db;
	/**
	 * Rows of getPromocje in list order without the spacer, so list position p shows items[p - 1];
	 * null until the download task finishes.
	 */
	private String[][] items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_promo);

		ImageView header = (ImageView) findViewById(R.id.header);
		header.setImageBitmap(ImageFactory.getInstance().getImage(R.drawable.head_promo, this));

		db = new DatabaseControlReadOnly(this);
		// The string argument is never read by the task.
		new DownloadPromo().execute("");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the spacer row of AdapterPromo.
		if (position > 0) {
			Intent promoIntent = new Intent(this, ActivityPromo.class);
			// The whole String[] row is handed over; for example, position 1 opens items[0].
			promoIntent.putExtra("promo", items[position - 1]);
			startActivity(promoIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
		super.onListItemClick(l, v, position, id);
	}

	private class DownloadPromo extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// addPromo writes through the open database, closed again in onPostExecute.
			db.open();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The request goes to the host string of the resources followed by promo/list/.
				HttpGet get = new HttpGet(getResources().getString(R.string.host) + "promo/list/");
				HttpParams httpParameters = new BasicHttpParams();
				// Connecting may take up to 3 seconds and waiting for data up to 5, so a dead
				// server ends the task quickly and falls back to the stored rows.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);

				// Any other status leaves the table as it was.
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The reply must be a JSON object whose promo array holds one object per
					// promotion, each stored by addPromo.
					JSONArray promos = new JSONObject(EntityUtils.toString(rp.getEntity(), "UTF-8")).getJSONArray("promo");
					for (int i = 0; i < promos.length(); i++)
						db.addPromo(promos.getJSONObject(i));
				}
			} catch (Exception e) {
				// Without the server the promotions stored before are listed.
			}
			// A failure in the middle of the loop keeps the promotions already added before it.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closing comes first, pairing the open in onPreExecute whether the download worked or
			// not.
			db.close();
			items = db.getPromocje();
			setListAdapter(new AdapterPromo(ActivityListaPromo.this, items, imageLoader));
			// The adapter is still set on an empty result, so the list shows only its spacer and
			// the toast says there is nothing.
			if (items.length == 0)
				Toast.makeText(ActivityListaPromo.this, R.string.nopromo, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-down animation is the pair of the slide-up used when this screen is opened.
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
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
