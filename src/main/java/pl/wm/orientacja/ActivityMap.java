/*
 * Shows either one event or a list of events as markers on a Google map. Setup waits for the first
 * onResume in which Play Services is not reported missing. initActivity then reads the intent
 * extras, inflates one reusable info window, and plots the markers, pointing the camera at them.
 * The markers map ties each Marker back to its event array, so clicking an info window in list
 * mode can open ActivityEvent for that event. Event arrays are read by position: 2 is the title, 3
 * the snippet, 6 the latitude, 5 the longitude, and 8 is passed to
 * ClassCategory.getMarkerNameAndColor to pick the icon.
 */
package pl.wm.orientacja;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import pl.wm.database.ClassCategory;
import pl.wm.other.ClassMethods;
import pl.wm.other.Utils;
import pl.wm.wrapper.MapWrapperLayoutDefault;
import pl.wm.wrapper.OnInfoWindowElemTouchListenerDefault;

/**
 * Map showing a single event or a list of events as markers.
 */
public class ActivityMap extends FragmentActivity implements
		GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

	private GoogleMap myMap;
	/**
	 * Filled by the three marker methods, read by onInfoWindowClick, and cleared in onBackPressed.
	 */
	private HashMap<Marker, String[]> markers;
	String[] event;
	String[][] events;
	String[] cat;
	Context context;
	View infoWindowsCustom;

 	MapWrapperLayoutDefault mapWrapperLayout;
	private ViewGroup infoWindow;
	private TextView infoTitle;
	private TextView infoSnippet;
	private Button infoButton;
	private OnInfoWindowElemTouchListenerDefault infoButtonListener;
	
	/**
	 * Ensures initActivity runs only once, on the first qualifying onResume, so markers are not
	 * added again each time the activity resumes.
	 */
	int first_init = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
        context = this;
    }

	private void initActivity(){
		
        // Gets the GoogleMap from the map fragment.
		
		SupportMapFragment myMapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		myMap = myMapFragment.getMap();
		myMap.getUiSettings().setMyLocationButtonEnabled(true);
		myMap.getUiSettings().setZoomControlsEnabled(true);
	 	mapWrapperLayout = (MapWrapperLayoutDefault) findViewById(R.id.map_relative_layout);

	    // MapWrapperLayout initialization
	    mapWrapperLayout.init(myMap, (int) ClassMethods.pxFromDp(45, context));

	    // We want to reuse the info window for all the markers, 
	    // so let's create only one class member instance
	    this.infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.coustomwindowlayout, null);
	    this.infoTitle = (TextView)infoWindow.findViewById(R.id.title);
	    this.infoSnippet = (TextView)infoWindow.findViewById(R.id.snippet);
	    this.infoButton = (Button)infoWindow.findViewById(R.id.button);

	    // Setting custom OnTouchListener which deals with the pressed state
	    // so it shows up 
	    this.infoButtonListener = new OnInfoWindowElemTouchListenerDefault(infoButton)
	    {
	        // Uses the marker's position rather than the event field, so the button works in both
	        // event and list mode.
	        @Override
	        protected void onClickConfirmed(View v, Marker marker) {
	            // Start navigation to the marker position
				ClassMethods.startNavigation(
							Double.toString(marker.getPosition().latitude),
							Double.toString(marker.getPosition().longitude),
							"",
							ActivityMap.this );
	        }
	    };
	    infoButton.setOnTouchListener(infoButtonListener);
	    
	    myMap.setInfoWindowAdapter(this);
		markers = new HashMap<Marker, String[]>();
		
		Bundle exBundle = getIntent().getExtras();
		String activity = exBundle.getString("activity");
		cat = exBundle.getStringArray("category");

		// The "activity" extra must be present. Values other than "event" or "list" leave the map
		// with no markers.
		if (activity.equalsIgnoreCase("event")) {
			
			event = (String[]) exBundle.get("event");
			addMarker();
			
		} else if (activity.equalsIgnoreCase("list")) {
			
	        // Info-window clicks open ActivityEvent only in list mode; in single-event mode only
	        // the embedded button reacts.
	        myMap.setOnInfoWindowClickListener(this);
	        
			int size = exBundle.getInt("size");
			events = new String[size][7];
			for (int i = 0; i < size; i++) {
				// Each row is replaced by the array stored under "item_0", "item_1" and so on; a
				// size of 0 plots nothing.
				events[i] = (String[]) exBundle.get("item_"
						+ Integer.toString(i));
			}

			addMarkersList();
		}
	}

	public void nav(View v) {
		// Reads event, which is set only in "event" mode, and builds q=latitude,longitude.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + event[6]
				+ "," + event[5]));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
            startActivity(intent);
        } catch(ActivityNotFoundException ex) {
        	// Reached when no installed app handles the navigation URI.
        	Toast.makeText(this, getResources().getString(R.string.navigation_notinstalled), Toast.LENGTH_SHORT).show();
        }
	}

	private void addMarker(){
		// Single marker for the event, icon taken from its category
		String file_name = "mark_"
				+ ClassCategory.getMarkerNameAndColor(event[8])[0];
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource((Utils
						.getResourseId(file_name, this)));

		MarkerOptions mOptions = new MarkerOptions();

		// Anchoring at 0.5, 0.5 centres the icon on the event's coordinates instead of placing its
		// bottom edge there.
		mOptions.title(event[2])
				.snippet(event[3])
				.anchor(0.5f, 0.5f)
				.position(
						new LatLng(Double.valueOf(event[6]), Double
								.valueOf(event[5]))).icon(icon);

		markers.put(myMap.addMarker(mOptions), event);
		myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				mOptions.getPosition(), 14.0f));
	}
	
	private void addMarkersList() {
		// For "all" or "polecane" each event gets its own category icon via addAllMarkers; any
		// other category uses a single icon named from cat[0].
		if (cat[0].equalsIgnoreCase("all")
				|| cat[0].equalsIgnoreCase("polecane")) {
			addAllMarkers();
		} else {
			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromResource((Utils.getResourseId("mark_" + cat[0], this)));
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int fitFactor = 3;
			int licznik = 0;
			MarkerOptions mOptions = null;
			for (String[] event : events) {
				// Events whose coordinates are the literal text "null" are skipped and do not
				// count in licznik.
				if (!event[6].equalsIgnoreCase("null")
						&& !event[5].equalsIgnoreCase("null")) {
					mOptions = new MarkerOptions();
					mOptions.title(event[2])
							.snippet(event[3])
							.position(
									new LatLng(Double.valueOf(event[6]), Double
											.valueOf(event[5]))).icon(icon);
					builder.include(mOptions.getPosition());
					markers.put(myMap.addMarker(mOptions), event);
					licznik++;
				}
			}

			// If nothing was plotted, the camera is left as it is. If exactly one marker was
			// plotted, mOptions still holds it, so the camera zooms to that point at level 14.
			if (licznik > 0) {
				LatLngBounds bounds = builder.build();
				if (licznik == 1) {
					myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							mOptions.getPosition(), 14.0f));
				} else {
					// Fits the bounds into a box 100 px narrower and 200 px shorter than the
					// screen, with 3 px padding; on a 1080x1920 screen that is 980x1720.
					myMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
							bounds, getResources().getDisplayMetrics().widthPixels - 100,
							getResources().getDisplayMetrics().heightPixels - 200, fitFactor));
				}
			}
		}
	}

	private void addAllMarkers() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		int fitFactor = 3;
		int licznik = 0;
		for (String[] event : events) {
			if (!event[6].equalsIgnoreCase("null")
					&& !event[5].equalsIgnoreCase("null")) {
				// The icon is resolved per event, so one list can show several categories'
				// markers.
				String m = "mark_"
						+ ClassCategory.getMarkerNameAndColor(event[8])[0];
				MarkerOptions mOptions = new MarkerOptions();
				mOptions.title(event[2])
						.snippet(event[3])
						.position(
								new LatLng(Double.valueOf(event[6]), Double
										.valueOf(event[5])))
						.icon(BitmapDescriptorFactory
								.fromResource((Utils.getResourseId(m, this))));
				builder.include(mOptions.getPosition());
				markers.put(myMap.addMarker(mOptions), event);
				licznik++;
			}
		}
		// Unlike addMarkersList, a single plotted point still goes through newLatLngBounds.
		if (licznik > 0) {
			LatLngBounds bounds = builder.build();
			myMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
					getResources().getDisplayMetrics().widthPixels - 100,
					getResources().getDisplayMetrics().heightPixels - 200, fitFactor));

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		int code = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(ActivityMap.this);
		// Only SERVICE_MISSING skips this; any other result code still uses myMap.
		if (code != ConnectionResult.SERVICE_MISSING) {
			myMap.setMyLocationEnabled(false);
		}
		System.gc();

	}

	@Override
	public void onResume() {
		super.onResume();
		int code = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(ActivityMap.this);
		if (code != ConnectionResult.SERVICE_MISSING) {
			// Setup happens here rather than in onCreate, so it can wait until Play Services is
			// not reported missing.
			if( first_init == 0 ){
				initActivity();
				first_init = 1;
			}
			myMap.setMyLocationEnabled(true);
		}
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Removes the markers from the map and drops their references after the back navigation
		// has started.
		myMap.clear();
		if(markers!=null)markers.clear();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);		
	}	
	
	@Override
	public void onInfoWindowClick( Marker marker ){
		// Returns null for a marker that is not in the map, and that null is then passed as the
		// "event" extra.
		String[] value = markers.get(marker);
        Intent intent = new Intent(ActivityMap.this, ActivityEvent.class);
        intent.putExtra("activity","map");
        intent.putExtra("event", value);
        intent.putExtra("category", cat);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
    @Override
    public View getInfoContents(Marker marker) 
    {
    	this.infoSnippet.setText(marker.getSnippet());
        this.infoTitle.setText(marker.getTitle());

        infoButtonListener.setMarker(marker);

        // We must call this to set the current marker and infoWindow references
        // to the MapWrapperLayout
        mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoWindow(Marker marker) 
    {
        // Returning null here makes the map keep its default window frame and take the body from
        // getInfoContents.
        return null;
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
