/*
 * A pager whose swiping can be switched off. While swipeEnabled is false it refuses touch events,
 * touch interception and key-driven paging by returning false instead of reaching the base pager.
 * Swiping starts enabled, and setSwipeEnabled changes it for the events that follow.
 */
package raldezo.gesture.common.fragment;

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
    public boolean onTouchEvent(MotionEvent e) {
        return swipeEnabled ? super.onTouchEvent(e) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning false here also means the pager never takes touches away from its child views
        // while swiping is off.
        return swipeEnabled ? super.onInterceptTouchEvent(e) : false;
    }

    @Override
    public final boolean executeKeyEvent(KeyEvent event) {
        return swipeEnabled ? super.executeKeyEvent(event) : false;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
