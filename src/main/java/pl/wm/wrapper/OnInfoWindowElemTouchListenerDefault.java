/*
 * Touch listener that keeps a view's pressed state and turns a press and release into a delayed
 * click. It is set on a view inside an info window that MapWrapperLayoutDefault feeds translated
 * touches to. startPress and endPress keep the pressed flag, the view's pressed look and the
 * pending confirm in step. The confirm runnable reports a click only if the press is still on when
 * it runs.
 */
package pl.wm.wrapper;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside an info window: a press and release on the view is confirmed
 * as a click on it for the marker set last.
 */
public abstract class OnInfoWindowElemTouchListenerDefault implements View.OnTouchListener {

	private final View view;
	/**
	 * The Handler is bound to the looper of the thread that builds the listener, which must
	 * therefore have one.
	 */
	private final Handler handler = new Handler();
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListenerDefault(View view) {
		this.view = view;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Bounds are checked in the view's own coordinates, which is what the wrapper's offset
		// produces.
		if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startPress();
				break;
			case MotionEvent.ACTION_UP:
				// Confirmed a moment later, so the pressed state can be seen first.
				handler.postDelayed(confirmClickRunnable, 150);
				break;
			case MotionEvent.ACTION_CANCEL:
				endPress();
				break;
			}
		} else {
			// A touch that leaves the view cancels the press.
			endPress();
		}
		// Returning false lets the event carry on to the view itself.
		return false;
	}

	private void startPress() {
		// A repeated down while pressed changes nothing.
		if (!pressed) {
			pressed = true;
			// A confirm still pending from an earlier release is dropped, so one tap gives at most
			// one click.
			handler.removeCallbacks(confirmClickRunnable);
			view.setPressed(true);
		}
	}

	private boolean endPress() {
		if (pressed) {
			pressed = false;
			handler.removeCallbacks(confirmClickRunnable);
			view.setPressed(false);
			return true;
		}
		return false;
	}

	private final Runnable confirmClickRunnable = new Runnable() {
		@Override
		public void run() {
			// endPress returns true only if the press was still on, which also ignores a release
			// that had no matching down.
			if (endPress()) {
				onClickConfirmed(view, marker);
			}
		}
	};

	protected abstract void onClickConfirmed(View v, Marker marker);
}
