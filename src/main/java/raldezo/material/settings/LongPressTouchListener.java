/*
 * Detects taps and long presses for one view. A press schedules the long-press callback for 2000
 * ms later, and a release before then performs a click. Moving outside the view's bounds, or a
 * cancel, drops the pending callback. After the callback fires, pressed is false, so the release
 * does not click as well.
 */
package raldezo.material.settings;

import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class LongPressTouchListener implements View.OnTouchListener {

	final View.OnLongClickListener listener;

	final View view;

	final long delayMillis;

	final Handler handler;
	final Runnable longPressRunnable;

	RectF bounds;
	boolean moved, pressed;

	LongPressTouchListener(View.OnLongClickListener listener, View view) {
		this.listener = listener;
		this.view = view;

		this.delayMillis = 2000;

		this.handler = new Handler();
		this.longPressRunnable = new Runnable() {
			@Override
			public void run() {
				LongPressTouchListener.this.listener
						.onLongClick(LongPressTouchListener.this.view);
				pressed = false;
			}
		};

		this.bounds = new RectF();
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.postDelayed(longPressRunnable, delayMillis);
			pressed = true;
			moved = false;
			// The bounds are in parent coordinates, so the move check adds the view's left and top
			// to the event's view-relative x and y.
			bounds.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			break;
		case MotionEvent.ACTION_UP:
			if (pressed) {
				v.performClick();
			}
		// ACTION_UP falls through to here, so a release also clears the pending long press and the
		// pressed flag.
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPressRunnable);
			pressed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved) {
				moved = !bounds.contains(v.getLeft() + event.getX(),
						v.getTop() + event.getY());
				if (!moved) {
					break;
				}
			}

			handler.removeCallbacks(longPressRunnable);
			pressed = false;
			break;
		}

		// Every event is consumed, so the view's own click and long-click detection never sees
		// these touches.
		return true;
	}

}
