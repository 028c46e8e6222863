/*
 * Lists the events of one category from the local database, with a time-filter dialog that runs
 * the query again and replaces the adapter. Tapping a row opens ActivityEvents with every listed
 * event as numbered extras, then scrolls to the page the user ended on when that screen returns.
 * The map button hands the current items to MainActivity. items is shared state: onCreate and the
 * filter replace it, and both launchers read it.
 */
package pl.wm.orientacja;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import pl.wm.adapters.AdapterEntry;
import pl.wm.adapters.AdapterForDialog;
import pl.wm.database.DatabaseControlReadOnly;
import pl.wm.extension.MainActivity;
import pl.wm.other.ClassMethods;
import pl.wm.other.ImageFactory;
import pl.wm.other.Utils;

public class ActivityListaEvents extends ListActivity {

	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Request code that onActivityResult matches before reading the returned position.
	 */
	private static final int REQUEST_EVENT = 333;
	ListView listView;
	String[] cat;
	private String[][] items;
	DatabaseControlReadOnly db;

	AlertDialog.Builder builder;
	AlertDialog filtr;
	String[][] options;
	AdapterForDialog adapterDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_events);
		listView = getListView();
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.requestFocus(0);
		listView.setScrollingCacheEnabled(false);

		Bundle extras = getIntent().getExtras();
		cat = extras.getStringArray("category");

		db = new DatabaseControlReadOnly(this);

		// First query: no time bound, archive off and current events on, the same arguments as the
		// filter's first option.
		items = db.getEvents(cat, null, false, true);

		RelativeLayout back = (RelativeLayout) findViewById(R.id.background);
		// cat[0] names the header drawable and cat[1] is a colour string parsed for the
		// background.
		back.setBackgroundColor(Color.parseColor(cat[1]));

		ImageView bottom = (ImageView) findViewById(R.id.imageView1);
		ImageView header = (ImageView) findViewById(R.id.header);

		header.setImageBitmap(ImageFactory.getInstance().getImage(
				Utils.getResourseId("head_" + cat[0], this), this));
		bottom.setImageBitmap(ImageFactory.getInstance().getImage(
				R.drawable.bar_bt, this));

		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
		adapter = new AdapterEntry(this, items, imageLoader);
		setListAdapter(adapter);

		initFiltrOptions();
	}

	private void initFiltrOptions() {

		String[] allitems = getResources().getStringArray(R.array.timeArray);
		// Each timeArray entry is a comma-separated row: index 2 holds "true" or "false" as the
		// selected mark and index 3 holds a number of seconds. The split results replace the
		// preallocated rows.
		options = new String[allitems.length][4];
		for (int i = 0; i < allitems.length; i++)
			options[i] = allitems[i].split(",");
		adapterDialog = new AdapterForDialog(this, R.layout.lista, options);
	}

	AdapterEntry adapter;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent eventIntent = new Intent(this, ActivityEvents.class);
		int counter = 0;
		// Each event gets its own "event_0", "event_1", ... extra, and counter ends equal to
		// items.length for ActivityEvents to read.
		for (String[] event : items) {
			eventIntent.putExtra("event_" + Integer.toString(counter), event);
			counter++;
		}

		// Subtracts one from the clicked position, so list row 1 maps to items[0].
		eventIntent.putExtra("position", position - 1);
		eventIntent.putExtra("counter", counter);
		eventIntent.putExtra("event", items[position - 1]);
		eventIntent.putExtra("category", cat);
		eventIntent.putExtra("activity", "list");
		startActivityForResult(eventIntent, REQUEST_EVENT);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onBackPressed() {
		ClassMethods.AnimateFirstDisplayListener.displayedImages.clear();
		ClassMethods.AnimateFirstDisplayListener.displayedImages.clear();
		imageLoader.clearMemoryCache();
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	DialogInterface.OnClickListener onClickDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Tapping the option already marked "true" does nothing; otherwise the mark moves to
			// the tapped row.
			if (options[which][2].equalsIgnoreCase("false")) {
				for (String[] row : options)
					row[2] = "false";
				options[which][2] = "true";
				adapterDialog.notifyDataSetChanged();

				boolean archi = false, aktual = false;
				// The first option means current events and the last means the archive, and both
				// query with no time bound. A middle option passes the current Unix seconds plus
				// that row's index-3 value, so 1000 plus 3600 gives "4600".
				if (which == 0)
					aktual = true;
				
				if (which == options.length - 1)
					archi = true;
				
				items = db.getEvents(
						cat,
						(which == 0 || which == options.length - 1) ? null : Long.toString((System.currentTimeMillis() / 1000)
								+ Long.valueOf(options[which][3])), archi, aktual);

				// A new adapter is set because items now points to a new array.
				adapter = new AdapterEntry(ActivityListaEvents.this, items, imageLoader);
				setListAdapter(adapter);
			}
		}
	};

	public void showFiltr(View v) {

		// Builds a dialog only when none is showing, so repeated taps do not stack dialogs.
		if (filtr == null || !filtr.isShowing()) {

			builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = this.getLayoutInflater();

			View layout = inflater.inflate(R.layout.layout_signin, null);
			builder.setCustomTitle(layout);
			builder.setAdapter(adapterDialog, onClickDialog);

			filtr = builder.create();
			filtr.setCancelable(true);
			filtr.setCanceledOnTouchOutside(true);
			filtr.show();
		}
	}

	public void showMap(View v) {

		Intent mapintent = new Intent(ActivityListaEvents.this, MainActivity.class);
		mapintent.putExtra("size", items.length);
		for (int i = 0; i < items.length; i++)
			mapintent.putExtra("item_" + Integer.valueOf(i), items[i]);
		mapintent.putExtra("events", items);
		mapintent.putExtra("category", cat);
		mapintent.putExtra("activity", "list");
		startActivity(mapintent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_EVENT) {
			if (resultCode == 1) {
				int position = data.getIntExtra("position", 0);
				// The value is ActivityEvents' pager index, and 0 is used when it is missing.
				listView.setSelection(position);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClassMethods.unbindDrawables(findViewById(R.id.background));
		System.gc();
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
