package raldezo.view;

import android.content.Context;
import android.support.v4.i.af;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SwipeViewPager extends af {
	private boolean swipeEnabled = true;
	
	public SwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean a(KeyEvent event) {
		return swipeEnabled ? super.a(event) : false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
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
