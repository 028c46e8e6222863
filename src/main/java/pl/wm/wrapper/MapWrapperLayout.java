/*
 * The parent's map and marker are kept null, and this class holds the Android Maps Extensions ones
 * instead. shownMarkerPoint is overridden to read them, so the parent's touch forwarding works
 * unchanged.
 */
package pl.wm.wrapper;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

/**
 * MapWrapperLayoutDefault for the map and markers of Android Maps Extensions.
 */
public class MapWrapperLayout extends MapWrapperLayoutDefault {

	private GoogleMap map;
	private Marker marker;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		// The parent still needs the bottom offset and the info window, so only its map is passed
		// as null.
		super.init(null, bottomOffsetPixels);
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		// The parent keeps the info window for forwarding, while the marker is kept here for
		// shownMarkerPoint.
		super.setMarkerWithInfoWindow(null, infoWindow);
	}

	@Override
	protected Point shownMarkerPoint() {
		// Without a marker, or while its info window is hidden, this returns null and no touch is
		// forwarded.
		return marker != null && marker.isInfoWindowShown() ? map.getProjection().toScreenLocation(marker.getPosition()) : null;
	}
}
