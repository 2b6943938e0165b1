/*
 * A ViewPager whose paging can be switched off. While swipeable is false, touch interception,
 * touch handling and key-driven paging all return false without calling SafeViewPager, so the
 * pager neither moves nor consumes these events.
 */
package raldezo.material.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import raldezo.common.pager.SafeViewPager;

public class SwipeableViewPager extends SafeViewPager {

    private boolean swipeable;

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts enabled, so the pager behaves normally until setSwipeable(false) is called.
        swipeable = true;
    }

    /**
     * Read on every event, so the change applies from the next event on.
     */
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public final boolean executeKeyEvent(KeyEvent event) {
        return swipeable && super.executeKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }
}
