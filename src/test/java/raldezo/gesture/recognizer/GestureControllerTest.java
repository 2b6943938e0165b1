package raldezo.gesture.recognizer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The recognizer's rules, on an overlay of its own. */
@RunWith(RobolectricTestRunner.class)
public class GestureControllerTest {
    private Activity activity;
    private GestureOverlayView overlay;
    private TextView title;
    private GestureController controller;
    private final List<String> events = new ArrayList<>();

    private final GestureController.GestureCallback callback = new GestureController.GestureCallback() {
        @Override
        public void onHintChanged(int mode) {
            events.add("fail" + mode);
        }

        @Override
        public void onGestureResult(Gesture gesture, int mode) {
            events.add("ok" + mode);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        overlay = new GestureOverlayView(activity);
        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        title = new TextView(activity);
        root.addView(overlay);
        root.addView(title);
        activity.setContentView(root);
        controller = new GestureController(title, overlay);
        GestureStore.clear(activity);
    }

    @Test
    public void straightLinesAreRefused() {
        controller.startNewGesture(callback);
        // an exact line scores NaN in the framework and goes through the fallback ranking
        Drawing.draw(overlay, Drawing.LINE);
        Drawing.draw(overlay, Drawing.BENT_LINE);
        Drawing.draw(overlay, Drawing.V);
        assertEquals(activity.getString(GestureResources.StringIds.gesture_new_confirm), title.getText().toString());
        // the straight-line samples stay in the library and never confirm
        Drawing.draw(overlay, Drawing.LINE);
        assertEquals("[fail1, fail1, ok1, fail3]", events.toString());
    }

    @Test
    public void storedGestureNeedsItsStrokeCountAndTheSensitivity() {
        Drawing.store(activity, Drawing.L, Drawing.L2);
        controller.startExistingGesture(callback);
        Drawing.draw(overlay, Drawing.path(100, 100, 100, 400), Drawing.path(100, 400, 300, 400));
        controller.sensitivity = 10f;
        Drawing.draw(overlay, Drawing.L3);
        controller.sensitivity = 2f;
        Drawing.draw(overlay, Drawing.L3);
        assertEquals("[fail3, fail3, ok3]", events.toString());
    }
}
