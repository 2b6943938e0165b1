/*
 * Turns a touch into one step for a tap and into repeated steps while held, for subclasses that
 * implement press start, step and release. On touch down it calls onPressStart and schedules the
 * repeat runnable after the system long-press timeout. On up or cancel it stops the repeats, adds
 * a single step for a short tap and calls onRelease.
 */
package raldezo.gesture.common.editor;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

abstract class RepeatTouchListener implements View.OnTouchListener {
    private boolean longPressed;
    private View targetView;
    private Handler handler;
    private Runnable repeatRunnable;

    protected abstract void onPressStart(View view);

    protected abstract void onRepeat(View view);

    protected abstract void onRelease(View view);

    RepeatTouchListener() {
        handler = new Handler();
        // after a long press, repeats every 150 ms until released
        repeatRunnable = new Runnable() {
            @Override
            public final void run() {
                onRepeat(targetView);
                handler.postDelayed(repeatRunnable, 150);
                // The flag is set after the first repeat so the later up event does not add an
                // extra step.
                longPressed = true;
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.postDelayed(repeatRunnable, ViewConfiguration.getLongPressTimeout());
                // The view is stored so the runnable and the release step act on the view that was
                // pressed.
                targetView = v;
                onPressStart(v);
                v.setPressed(true);
                longPressed = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                // a cancelled short press is no tap
                if (!longPressed && event.getAction() == MotionEvent.ACTION_UP) {
                    onRepeat(targetView);
                }
                onRelease(targetView);
                v.setPressed(false);
                break;
        }
        // Consumes every event, so the view's own click handling never runs.
        return true;
    }
}
