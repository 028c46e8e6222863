/*
 * Shows events as clustered map markers and lets the user open an event's details or start
 * navigation to it. setUpMap wires a custom info window with a navigation button, clustering and
 * the map listeners, then addAllMarkers places a marker for each event row that has coordinates
 * and records that row in markers. Clicking a cluster zooms in until the camera passes zoom 17,
 * after which the cluster's rows are copied into objects and listed in a dialog. Choosing an
 * entry, or clicking an info window, opens ActivityEvent, and the dialog header button navigates
 * to the first entry.
 */
package pl.wm.extension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.HashMap;
import java.util.List;

import pl.wm.adapters.AdapterMultiplePoints;
import pl.wm.database.ClassCategory;
import pl.wm.orientacja.ActivityEvent;
import pl.wm.orientacja.R;
import pl.wm.other.ClassMethods;
import pl.wm.other.Utils;
import pl.wm.wrapper.MapWrapperLayout;
import pl.wm.wrapper.OnInfoWindowElemTouchListener;

public class DeclusterificationExampleFragment extends BaseFragment implements View.OnClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener {
  AlertDialog.Builder builder;
  AlertDialog filtr;
  private ViewGroup infoWindow;
  private OnInfoWindowElemTouchListener infoButtonListener;
  private TextView infoTitle;
  private TextView infoSnippet;
  private Button infoButton;
  private List<Marker> declusterifiedMarkers;
  /**
   * Filled by addAllMarkers; cluster clicks and info window clicks look up a marker's event row
   * here.
   */
  private HashMap<Marker, String[]> markers;
  MapWrapperLayout mapWrapperLayout;
  /**
   * Rows of the cluster last listed in the dialog, which showDialog, onClickDialog and navigate
   * index into.
   */
  String[][] objects;
  View v;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    v = inflater.inflate(R.layout.simple_map, container, false);
    return v;
  }

  @Override
  protected void setUpMap() {
    mapWrapperLayout = (MapWrapperLayout) v.findViewById(R.id.map_relative_layout);
    mapWrapperLayout.init(map, (int) ClassMethods.pxFromDp(55, getActivity()));

    // A single info window view is inflated once and reused for every marker; getInfoContents
    // refills its texts.
    infoWindow = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.coustomwindowlayout, null);
    infoTitle = (TextView) infoWindow.findViewById(R.id.title);
    infoSnippet = (TextView) infoWindow.findViewById(R.id.snippet);

    infoButton = (Button) infoWindow.findViewById(R.id.button);
    // getInfoContents hands this listener the current marker, so a confirmed touch navigates to
    // that marker's latitude and longitude.
    infoButtonListener = new OnInfoWindowElemTouchListener(this.infoButton) {
      @Override
      protected void onClickConfirmed(View v, Marker marker) {
    	  ClassMethods.startNavigation(Double.toString(marker.getPosition().latitude), Double.toString(marker.getPosition().longitude) , "", getActivity()); 
      }
    };
    this.infoButton.setOnTouchListener(infoButtonListener);

    map.setInfoWindowAdapter(this);
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.777, 20.486), 7.0f));
    //Set clustering options
    ClusteringSettings cluSettings = new ClusteringSettings().
            clusterOptionsProvider(new DemoClusterOptionsProvider(getResources(),getActivity(),cat[0]));
      	      cluSettings.clusterSize(96);
    map.setClustering(cluSettings);
    map.setMyLocationEnabled(true);
    addAllMarkers();
    map.setOnMarkerClickListener(this);
    map.setOnMapClickListener(this);
    map.setOnInfoWindowClickListener(this);

  }

private void addAllMarkers() {
	
  LatLngBounds.Builder builder = new LatLngBounds.Builder();
  int padding=3;
  int licznik=0;
  markers = new HashMap<Marker, String[]>();
  MarkerOptions mOptions = new MarkerOptions();
  mOptions.anchor(0.5f, 0.5f);

  for (String[] event: events) {
	  // Coordinates arrive as text, index 6 latitude and 5 longitude, and "null" in any letter
	  // case marks a missing value. Only rows that pass this check get a marker and count toward
	  // licznik.
	  if(!event[6].equalsIgnoreCase("null") && !event[5].equalsIgnoreCase("null"))
	  {
			// The icon is the drawable resource named mark_ plus the first value ClassCategory
			// returns for event[8].
			String m = "mark_" + ClassCategory.getMarkerNameAndColor(event[8])[0];
		  mOptions.title(event[2]).snippet(event[3])
	      .position(new LatLng( Double.valueOf(event[6]), Double.valueOf(event[5]))).icon(
					            BitmapDescriptorFactory.fromResource(Utils.getResourseId(m, getActivity())));
		  
		  builder.include(mOptions.getPosition());
		  markers.put(map.addMarker(mOptions),event);
		  licznik++;
	  }
  }
  // With one marker, mOptions still holds its position, so the camera zooms to level 15 there.
  // With two or more, the bounds are fitted into a box 100 px narrower and 200 px shorter than the
  // screen, with 3 px padding. With none, the initial camera stays.
  if(licznik>0){
	  if (licznik==1){
		  map.animateCamera(CameraUpdateFactory.newLatLngZoom(mOptions.getPosition(), 15));		  
	  }
	  else{
		  // Pan to see all markers in view.
		  // Cannot zoom to bounds until the map has a size.
		  LatLngBounds bounds = builder.build();
		  map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,getResources().getDisplayMetrics().widthPixels-100,
	            		 getResources().getDisplayMetrics().heightPixels-200, padding));
	  }	  
  }
}

  /**
   * Moves each marker in declusterifiedMarkers back to the LatLng kept in its data and returns it
   * to cluster group 0. The list is then cleared, so later map clicks do nothing.
   */
  private void clusterifyMarkers() {
    if (declusterifiedMarkers != null) {
      for (Marker marker : declusterifiedMarkers) {
        LatLng position = (LatLng) marker.getData();
        marker.setPosition(position);
        // domyslna grupa klastrowania
        marker.setClusterGroup(0);
      }
      declusterifiedMarkers = null;
    }
  }

  
  @Override
  public void onMapClick(LatLng position) {
    clusterifyMarkers();
  }

  @Override
  public boolean onMarkerClick(Marker marker) {

    // Returning true stops the map's default handling for clusters. Plain markers return false, so
    // the map shows their info window as built by getInfoContents.
    if (marker.isCluster()) {
    	if(map.getCameraPosition().zoom>17)
    	{
    		
    		// The order of getMarkers becomes the dialog's list order and the index that
    		// onClickDialog uses.
    		String[][] lMarks = new String[marker.getMarkers().size()][8];
    		int i=0;
    		for (Marker m : marker.getMarkers()) {
    		    String[] value = markers.get(m);
    		    lMarks[i]=value;
    		    i++;
    		}
    		objects=lMarks;
		    showDialog(getActivity());
    	    	}
    	
 	else 	{

      // Zoom to show all markers of the cluster on screen
      List<Marker> markers = marker.getMarkers();
      LatLngBounds.Builder builder = LatLngBounds.builder();
      for (Marker m : markers) {
        builder.include(m.getPosition());
      }
      LatLngBounds bounds = builder.build();
      CameraUpdate camUpdate;
      // When all markers lie within 0.001 degrees on both axes, the camera centres on their
      // midpoint at zoom 17.5. Because 17.5 is above 17, the next click on that cluster opens the
      // list. For example, latitudes 53.7795 and 53.7800 differ by 0.0005 and take this branch.
      if (Math.abs(bounds.northeast.latitude - bounds.southwest.latitude) < 0.001 &&
          Math.abs(bounds.northeast.longitude - bounds.southwest.longitude) < 0.001)
      {
        camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
                (bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2),
                17.5f);
      } else {
        camUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources()
            .getDimensionPixelSize(R.dimen.padding));
      }
      map.animateCamera(camUpdate);
    	}

      return true;

    } else {
      return false;
    }
  }

  public void showDialog(Context context){
		// A new dialog is built only when none exists or the last one is closed, so repeated
		// cluster clicks do not stack dialogs.
		if(filtr == null || filtr.isShowing()==false){
			AdapterMultiplePoints adapterM = new AdapterMultiplePoints(context,R.layout.lista, objects);
			builder = new AlertDialog.Builder(context);
			RelativeLayout ll = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.header_map_alert, null);
			TextView title = (TextView) ll.findViewById(R.id.title);
			Button navi = (Button) ll.findViewById(R.id.navi);
			navi.setOnClickListener(this);
			int ilosc = objects.length;
			
			String text = Integer.toString(ilosc)+" ";
			// Counts ending in 2 to 4, but not 12 to 14, take one noun form and every other count
			// takes the other. For example, 3 and 23 use one word, 5 and 13 the other.
			if(ilosc%10>=2 && ilosc%10<=4 && (ilosc%100<12 || ilosc%100>14)){
				text +="wydarzenia:";}
			else{
				text +="wydarzeń:";
			}
					
			title.setText(text);
			builder.setCustomTitle(ll);
			builder.setAdapter(adapterM,onClickDialog);
			filtr = builder.create();
			filtr.setCancelable(true);
			filtr.setCanceledOnTouchOutside(true);
			filtr.show();
		}
	}
  
  /**
   * Closes the list if it is open, then navigates to the first row of objects, using index 6 as
   * latitude and 5 as longitude, as addAllMarkers does.
   */
  private void navigate(){
	  if(filtr != null && filtr.isShowing()){
		  filtr.dismiss(); 
	  }
	  ClassMethods.startNavigation(objects[0][6], objects[0][5] , "", getActivity());
  }

  @Override //otwiera szczegoly wydarzenia po kliknieciu w info window
  public void onInfoWindowClick(Marker marker) {
	  	// The details screen receives the same row that built this marker, along with the "map"
	  	// tag and the category array; onClickDialog sends the same extras for a list row.
	  	String[] value = markers.get(marker);
	  	Intent intent = new Intent(getActivity(), ActivityEvent.class);
		intent.putExtra("activity","map");
		intent.putExtra("event",value);
		intent.putExtra("category", cat);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  };


    /**
     * getInfoWindow returns null, so the map draws its default frame around this view. Registering
     * the marker and view with MapWrapperLayout lets the button's touch listener act on this
     * marker.
     */
    @Override
    public View getInfoContents(Marker marker) {
        // Setting up the infoWindow with current's marker info
        infoSnippet.setText(marker.getSnippet());
    	
        infoTitle.setText(marker.getTitle());
        infoButtonListener.setMarker(marker);

        // We must call this to set the current marker and infoWindow references
        // to the MapWrapperLayout
        mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
        return infoWindow;
    }


	@Override
	public View getInfoWindow(Marker marker) {

		return null;
	}
	
	DialogInterface.OnClickListener onClickDialog = new DialogInterface.OnClickListener(){       
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	Intent intent = new Intent(getActivity(), ActivityEvent.class);
        	intent.putExtra("activity","map");
    		intent.putExtra("event",objects[which]);
    		intent.putExtra("category", cat);
    		startActivity(intent);
    		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    };

	@Override
	public void onClick(View v) {
		// Only the dialog header's navi button is handled.
		switch(v.getId()){
		case R.id.navi:
			navigate();
			break;
		}
		
	}
  }
