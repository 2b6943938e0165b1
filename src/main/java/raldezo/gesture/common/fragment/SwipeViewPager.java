package raldezo.gesture.common.fragment;

import android.content.Context;
import android.support.v4.i.ad;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SwipeViewPager extends ad {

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
        return swipeEnabled ? super.onInterceptTouchEvent(e) : false;
    }

    @Override
    public final boolean a(KeyEvent event) {
        return swipeEnabled ? super.a(event) : false;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
