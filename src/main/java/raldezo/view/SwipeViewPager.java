/*
 * Lets swiping between pages be turned off. While swipeEnabled is false, touch interception, touch
 * handling and key paging each report the event as unhandled instead of passing it to the pager.
 * Swiping is on by default.
 */
package raldezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import raldezo.common.pager.SafeViewPager;

public class SwipeViewPager extends SafeViewPager {
	private boolean swipeEnabled = true;
	
	public SwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean executeKeyEvent(KeyEvent event) {
		return swipeEnabled ? super.executeKeyEvent(event) : false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting means child views still receive touches while swiping is off.
		return swipeEnabled ? super.onInterceptTouchEvent(event) : false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled ? super.onTouchEvent(event) : false;
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}
}
