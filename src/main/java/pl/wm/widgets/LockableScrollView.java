/*
 * ScrollView with a scrollable flag: when the flag is false both touch hooks return false without
 * calling the ScrollView code, so touches pass on to the children or the parent and nothing
 * scrolls.
 */
package pl.wm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, so a view shown over it stays in place.
 */
public class LockableScrollView extends ScrollView {

	private boolean scrollable = true;

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public boolean getIsScrollable() {
		return scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When locked, super is never called, so a drag in progress cannot move the view.
		return scrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves moves with the child views instead of claiming them as a scroll.
		return scrollable && super.onInterceptTouchEvent(ev);
	}
}
