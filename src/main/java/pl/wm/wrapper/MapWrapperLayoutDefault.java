/*
 * init stores the map and the bottom offset, and setMarkerWithInfoWindow stores the marker and its
 * window view. dispatchTouchEvent then asks shownMarkerPoint where the marker is and moves each
 * touch into the window's own coordinates before handing it over. Both calls must come before the
 * touches they should affect.
 */
package pl.wm.wrapper;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The map draws an info window as a picture, so its buttons get no touches. This layout around the
 * map hands each touch that falls on the shown info window to the info window's view.
 */
public class MapWrapperLayoutDefault extends RelativeLayout {

	private GoogleMap map;
	private Marker marker;
	private View infoWindow;
	/**
	 * Distance from the marker's point up to the info window's bottom edge.
	 */
	private int bottomOffsetPixels;

	public MapWrapperLayoutDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	/**
	 * Screen point of the marker whose info window is shown, or null when none is shown.
	 */
	protected Point shownMarkerPoint() {
		// The marker's position is projected onto the screen with the map's current projection, so
		// it follows panning and zooming.
		return marker != null && marker.isInfoWindowShown() ? map.getProjection().toScreenLocation(marker.getPosition()) : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		Point point = shownMarkerPoint();
		// The info window's view must have been laid out, or its width and height are zero and the
		// offset is wrong.
		if (point != null && infoWindow != null) {
			// The window stands centred over the marker; move the touch into its coordinates.
			MotionEvent copyEv = MotionEvent.obtain(ev);
			// For example, a marker at (300, 500), a 200 by 100 window and an offset of 40 turn a
			// touch at (300, 420) into (100, 60), inside the window.
			copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2), -point.y + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			// The copy comes from obtain, so it is recycled here; the original event still goes on
			// to the map.
			copyEv.recycle();
		}
		// A touch the info window consumes is not passed to the map; any other touch reaches the
		// map and the rest of the layout as usual.
		return ret || super.dispatchTouchEvent(ev);
	}
}
