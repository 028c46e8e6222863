/*
 * Adapts the touch listener to Android Maps Extensions markers: it keeps its own marker and hands
 * it to its own abstract onClickConfirmed, ignoring the parent's marker, which this class never
 * sets.
 */
package pl.wm.wrapper;

import android.view.View;

import com.androidmapsextensions.Marker;

/**
 * OnInfoWindowElemTouchListenerDefault for the markers of Android Maps Extensions.
 */
public abstract class OnInfoWindowElemTouchListener extends OnInfoWindowElemTouchListenerDefault {

	private Marker marker;

	public OnInfoWindowElemTouchListener(View view) {
		super(view);
	}

	/**
	 * This hides the parent's setMarker, so the marker given here is the one passed on a click.
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	protected void onClickConfirmed(View v, com.google.android.gms.maps.model.Marker unused) {
		onClickConfirmed(v, marker);
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
