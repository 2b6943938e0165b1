/*
 * Lets paging by swipe and key be switched off: while the flag is false, the key, intercept and
 * touch handlers return false without reaching the parent pager, reporting each event as
 * unhandled.
 */
package raldezo.material.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import raldezo.common.pager.SafeViewPager;

public class SwipeViewPager extends SafeViewPager {
    /**
     * Starts true, so paging works normally until setSwipeEnabled(false) is called.
     */
    private boolean swipeEnabled = true;

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean executeKeyEvent(KeyEvent event) {
        return this.swipeEnabled && super.executeKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
