package raldezo.gesture.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import raldezo.gesture.recognizer.GestureController.ModeType;

@RunWith(RobolectricTestRunner.class)
public class GestureControllerTest {
    private Context context;
    private GestureOverlayView overlay;
    private TextView title;
    private GestureController controller;
    private final List<String> events = new ArrayList<>();
    private Gesture last;

    private final GestureController.GestureCallback callback = new GestureController.GestureCallback() {
        @Override
        public void onHintChanged(int mode) {
            events.add("fail" + mode);
        }

        @Override
        public void onGestureResult(Gesture gesture, int mode) {
            events.add("ok" + mode);
            last = gesture;
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = activity;
        FrameLayout root = new FrameLayout(activity);
        overlay = new GestureOverlayView(activity);
        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        title = new TextView(activity);
        root.addView(overlay);
        root.addView(title);
        activity.setContentView(root);
        controller = new GestureController(title, overlay);
        GestureStore.clear(context);
    }

    /** Creates a gesture: the first drawing, then its confirmation, then stores it. */
    private void store(float[] first, float[] confirm) {
        controller.startNewGesture(callback);
        Drawing.draw(overlay, first);
        Drawing.draw(overlay, confirm);
        assertEquals("[ok1, ok3]", events.toString());
        GestureStore.saveGesture(context, last);
        events.clear();
    }

    @Test
    public void straightLineIsRefusedOnlyWhenNew() {
        controller.startNewGesture(callback);
        Drawing.draw(overlay, Drawing.LINE);
        Drawing.draw(overlay, Drawing.BENT_LINE);
        assertEquals("[fail1, fail1]", events.toString());
        assertEquals(context.getString(GestureResources.StringIds.gesture_wrong_straight_line), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(GestureResources.StringIds.gesture_new), title.getText().toString());

        Drawing.draw(overlay, Drawing.V);
        assertEquals("[fail1, fail1, ok1]", events.toString());
        assertEquals(context.getString(GestureResources.StringIds.gesture_new_confirm), title.getText().toString());
    }

    @Test
    public void confirmationMustMatchTheFirstDrawing() {
        controller.startNewGesture(callback);
        Drawing.draw(overlay, Drawing.L);
        Drawing.draw(overlay, Drawing.V);
        // the straight-line samples never confirm a drawing either
        Drawing.draw(overlay, Drawing.LINE);
        assertEquals("[ok1, fail3, fail3]", events.toString());
        Drawing.draw(overlay, Drawing.L2);
        assertEquals("[ok1, fail3, fail3, ok3]", events.toString());
    }

    @Test
    public void storedGestureIsVerifiedWithItsStrokeCount() {
        store(Drawing.L, Drawing.L2);
        assertEquals(1, GestureStore.getStrokeCount(context));

        controller.startExistingGesture(callback);
        assertEquals(context.getString(GestureResources.StringIds.gesture_confirm), title.getText().toString());
        Drawing.draw(overlay, Drawing.V);
        // the same shape drawn in two strokes has the wrong stroke count
        Drawing.draw(overlay, Drawing.path(100, 100, 100, 400), Drawing.path(100, 400, 300, 400));
        Drawing.draw(overlay, Drawing.L);
        assertEquals("[fail3, fail3, ok3]", events.toString());
    }

    @Test
    public void retryModeVerifiesThenStartsANewGesture() {
        store(Drawing.L, Drawing.L2);
        controller.mode = controller.new RetryMode(callback);
        Drawing.draw(overlay, Drawing.V);
        Drawing.draw(overlay, Drawing.L);
        Drawing.draw(overlay, Drawing.LINE);
        assertEquals("[fail2, ok2, fail1]", events.toString());
    }

    @Test
    public void sensitivityRaisesTheScoreAStoredGestureNeeds() {
        store(Drawing.L, Drawing.L2);
        assertTrue(GestureStore.checkConsistency(10f, context));

        controller.sensitivity = 10f;
        controller.startExistingGesture(callback);
        Drawing.draw(overlay, Drawing.L3);
        controller.sensitivity = 2f;
        Drawing.draw(overlay, Drawing.L3);
        assertEquals("[fail3, ok3]", events.toString());

        controller.sensitivity = 10f;

        controller.saveSensitivity();
        assertEquals(10f, GestureController.loadSensitivity(context), 0f);
        GestureController.resetSensitivity(context);
        assertEquals(2f, GestureController.loadSensitivity(context), 0f);
    }

    @Test
    public void clearForgetsTheStoredGesture() {
        store(Drawing.L, Drawing.L2);
        GestureStore.clear(context);
        assertFalse(GestureStore.getLibrary(context).getGestureEntries().contains("gesture"));
    }
}
