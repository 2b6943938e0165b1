package raldezo.gesture.recognizer;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;

/** Strokes, drawn on a gesture overlay with the MotionEvents a finger would make. */
public final class Drawing {
    /** A vertical then a horizontal line; L2 is the same L drawn a little differently. */
    public static final float[] L = path(100, 100, 100, 400, 300, 400);
    public static final float[] L2 = path(105, 100, 95, 390, 320, 410);
    /** An L with a short, bent foot: it matches L only at a low sensitivity. */
    public static final float[] L3 = path(100, 100, 110, 300, 260, 360);
    public static final float[] LINE = path(50, 300, 400, 320);
    public static final float[] BENT_LINE = path(50, 300, 200, 305, 400, 300);
    public static final float[] V = path(100, 100, 200, 400, 300, 100);

    private Drawing() {
    }

    /** A polyline through the given corners, with a point about every 10 px. */
    static float[] path(float... corners) {
        ArrayList<Float> pts = new ArrayList<>();
        pts.add(corners[0]);
        pts.add(corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            int steps = (int) Math.ceil(Math.hypot(corners[i] - corners[i - 2], corners[i + 1] - corners[i - 1]) / 10);
            for (int s = 1; s <= steps; s++) {
                pts.add(corners[i - 2] + (corners[i] - corners[i - 2]) * s / steps);
                pts.add(corners[i - 1] + (corners[i + 1] - corners[i - 1]) * s / steps);
            }
        }
        float[] result = new float[pts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pts.get(i);
        }
        return result;
    }

    static Gesture gesture(float[] stroke) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < stroke.length; i += 2) {
            points.add(new GesturePoint(stroke[i], stroke[i + 1], i));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /** Stores a gesture and its confirmation as the set-gesture job does. */
    public static void store(android.content.Context context, float[] first, float[] confirm) {
        GestureStore.saveToLibrary(GestureStore.createTempLibrary(context), gesture(first));
        GestureStore.saveGesture(context, gesture(confirm));
    }

    /** Draws each stroke, then lets the overlay's fade run so that the gesture is performed. */
    public static void draw(GestureOverlayView overlay, float[]... strokes) {
        for (float[] stroke : strokes) {
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i < stroke.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                touch(overlay, down, action, stroke[i], stroke[i + 1]);
            }
            touch(overlay, down, MotionEvent.ACTION_UP, stroke[stroke.length - 2], stroke[stroke.length - 1]);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void touch(GestureOverlayView overlay, long down, int action, float x, float y) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        overlay.dispatchTouchEvent(event);
        event.recycle();
    }
}
