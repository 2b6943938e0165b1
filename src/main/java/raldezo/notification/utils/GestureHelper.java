/*
 * Turns raw touches on a view into single-tap and double-tap callbacks through a GestureDetector.
 * attachTapListener builds the detector with a TapGestureListener and feeds it every touch event
 * on the view. The listener then forwards each recognized tap, together with the view, to a
 * TapListener.
 */
package raldezo.notification.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 通知项手势辅助
 */
public final class GestureHelper {

    public interface TapListener {

        void onSingleTap(View view);

        void onDoubleTap(View view);

    }

    /**
     * 点击手势监听，处理单击/双击事件
     */
    public static final class TapGestureListener
            extends GestureDetector.SimpleOnGestureListener {

        private final View view;
        private final TapListener listener;

        public TapGestureListener(View view, TapListener listener) {
            this.view = view;
            this.listener = listener;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            listener.onDoubleTap(view);
            return true;
        }

        /**
         * The detector calls this only after the double-tap window has passed without a second
         * tap, so a single tap is reported later than a double tap would be. The extra check
         * compares the event's own down and event times against the system tap timeout.
         */
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            // 只有短按才触发
            if (e.getEventTime() - e.getDownTime() < ViewConfiguration.getTapTimeout()) {
                listener.onSingleTap(view);
            }
            return true;
        }

    }

    public static void attachTapListener(final View view,
            TapListener listener) {
        // A clickable view claims the gesture through its own touch handling whenever the detector
        // returns false, so the later events of that gesture still arrive.
        view.setClickable(true);
        final GestureDetector detector = new GestureDetector(view.getContext(),
                new TapGestureListener(view, listener));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector's result becomes the touch listener's result. When it is false, the
                // view's normal clickable handling still runs.
                return detector.onTouchEvent(event);
            }
        });
    }

}
