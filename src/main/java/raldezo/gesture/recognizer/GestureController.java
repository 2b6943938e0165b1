/*
 * Runs a two-step gesture flow on an Android GestureOverlayView. A caller picks the starting mode
 * with startNewGesture or startExistingGesture, and each finished gesture goes to the current
 * mode, which asks GestureStore whether to accept it and reports the outcome to a GestureCallback.
 * NewGestureMode records a first drawing into a temporary library and then replaces itself with an
 * ExistingGestureMode that asks for the same drawing again. The modes are inner classes that share
 * the controller's counter view, overlay and sensitivity, and they reassign the controller's mode
 * field themselves.
 */
package raldezo.gesture.recognizer;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.view.ViewGroup;
import android.widget.TextView;

import raldezo.utils.ToastUtils;
import raldezo.utils.ViewUtils;
import raldezo.utils.pref.Prefs;

public final class GestureController implements GestureOverlayView.OnGesturePerformedListener,
        GestureOverlayView.OnGesturingListener {
    /**
     * May be null; every mode checks it before setting hint text or starting the shake animation.
     */
    private TextView counterView;
    /**
     * Set when gesturing first starts and cleared when a gesture completes, so the overlay is
     * raised only once per gesture.
     */
    private boolean gesturing;
    /**
     * Null until a start method runs; onGesturePerformed dereferences it, so a start method must
     * be called before the first gesture finishes.
     */
    public GestureMode mode;
    public GestureOverlayView overlay;
    /**
     * Minimum recognition score that ExistingGestureMode requires. It is read at each check, so a
     * change applies to the next gesture, but it is stored only when saveSensitivity is called.
     */
    public float sensitivity;

    public GestureController(TextView _counterView, GestureOverlayView _overlayView) {
        this.counterView = _counterView;
        this.overlay = _overlayView;
        this.overlay.addOnGesturingListener(this);
        this.overlay.addOnGesturePerformedListener(this);
        // Falls back to 2.0 when the "ges_sen" key under "ui" has never been saved.
        this.sensitivity = loadSensitivity(this.overlay.getContext());
    }

    public static void resetSensitivity(Context context) {
        // After removal, loadSensitivity returns the 2.0 default, but controllers that already
        // exist keep their current field value.
        Prefs.remove(context, "ui", "ges_sen");
    }

    public static float loadSensitivity(Context context) {
        return Prefs.getFloat(context, "ui", "ges_sen", 2.0f);
    }

    public final GestureCallback getCallback() {
        return this.mode != null ? this.mode.callback : null;
    }

    public final void startNewGesture(GestureCallback gestureCallback) {
        this.mode = new NewGestureMode(gestureCallback);
    }

    public final void saveSensitivity() {
        Prefs.setFloat(this.overlay.getContext(), "ui", "ges_sen", this.sensitivity);
    }

    public final void startExistingGesture(GestureCallback gestureCallback) {
        this.mode = new ExistingGestureMode(gestureCallback);
    }

    @Override
    public final void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
        this.gesturing = false;
        // Removing the overlay and re-adding it at index 0 makes it the first child, drawn beneath
        // its siblings, which undoes the bringToFront from onGesturingStarted.
        ViewGroup viewGroup = (ViewGroup) this.overlay.getParent();
        viewGroup.removeView(this.overlay);
        viewGroup.addView(this.overlay, 0);
        // Accepted gestures go to onGestureResult and rejected ones to onHintChanged; both calls
        // carry the current mode's ModeType value.
        if (this.mode.accepts(gesture)) {
            this.mode.reportGesture(gesture);
        } else {
            this.mode.reportFailure();
        }
    }

    @Override
    public final void onGesturingStarted(GestureOverlayView gestureOverlayView) {
        if (!this.gesturing) {
            this.gesturing = true;
            // bringToFront makes the overlay the last child so it draws above its siblings, and
            // the parent is invalidated so the new order is redrawn.
            this.overlay.bringToFront();
            ((ViewGroup) this.overlay.getParent()).invalidate();
        }
    }

    @Override
    public final void onGesturingEnded(GestureOverlayView gestureOverlayView) {
    }

    public static final class ModeType {
        protected ModeType() {
        }

        /**
         * These values reach callbacks as the mode argument: NEW while recording, VERIFY while
         * confirming, RETRY from RetryMode.
         */
        public static final int NEW = 0x1;
        public static final int RETRY = 0x2;
        public static final int VERIFY = 0x3;
        private static final int[] VALUES = {NEW, RETRY, VERIFY};
    }

    /**
     * onHintChanged fires on rejection and onGestureResult on acceptance, each with the reporting
     * mode's ModeType value.
     */
    public interface GestureCallback {
        void onHintChanged(int mode);

        void onGestureResult(Gesture gesture, int mode);
    }

    /**
     * Non-static, so subclasses can read the controller's fields and replace its mode.
     */
    public abstract class GestureMode {
        protected GestureCallback callback;

        protected abstract boolean accepts(Gesture gesture);

        protected abstract int getMode();

        public GestureMode(GestureCallback gestureCallback) {
            this.callback = gestureCallback;
        }

        protected void reportFailure() {
            this.callback.onHintChanged(getMode());
        }

        protected void reportGesture(Gesture gesture) {
            this.callback.onGestureResult(gesture, getMode());
        }
    }

    private class ExistingGestureMode extends GestureMode {
        private GestureLibrary library;
        private final int strokeCount;

        public ExistingGestureMode(GestureCallback gestureCallback) {
            // Uses the saved library and the saved stroke count, so the user is checked against
            // the stored gesture.
            this(gestureCallback, GestureStore.getLibrary(GestureController.this.overlay.getContext()), GestureStore.getStrokeCount(GestureController.this.overlay.getContext()), GestureResources.StringIds.gesture_confirm);
        }

        public ExistingGestureMode(GestureCallback gestureCallback, GestureLibrary gestureLibrary, int strokeCount, int hintId) {
            super(gestureCallback);
            if (GestureController.this.counterView != null) {
                GestureController.this.counterView.setText(hintId);
            }
            this.library = gestureLibrary;
            this.strokeCount = strokeCount;
        }

        @Override
        protected final boolean accepts(Gesture gesture) {
            // Passes only with the recorded stroke count and a top "gesture" score at or above the
            // controller's current sensitivity.
            return GestureStore.matchesGesture(gesture, this.library, this.strokeCount, GestureController.this.sensitivity, GestureController.this.overlay.getContext());
        }

        @Override
        protected final void reportFailure() {
            super.reportFailure();
            if (GestureController.this.counterView != null) {
                ViewUtils.shakeAnimator(GestureController.this.counterView).start();
            }
        }

        @Override
        protected int getMode() {
            return ModeType.VERIFY;
        }
    }

    public final class RetryMode extends ExistingGestureMode {
        public RetryMode(GestureCallback gestureCallback) {
            super(gestureCallback);
        }

        @Override
        protected final int getMode() {
            return ModeType.RETRY;
        }

        @Override
        protected final void reportGesture(Gesture gesture) {
            super.reportGesture(gesture);
            // After a success, starts over with a new NewGestureMode, which resets the hint and
            // recopies the temporary library.
            GestureController.this.mode = new NewGestureMode(this.callback);
        }
    }

    private final class NewGestureMode extends GestureMode {
        private GestureLibrary library;

        public NewGestureMode(GestureCallback gestureCallback) {
            super(gestureCallback);
            if (GestureController.this.counterView != null) {
                GestureController.this.counterView.setText(GestureResources.StringIds.gesture_new);
            }
            // createTempLibrary overwrites the temporary file with bundled contents, so each new
            // mode starts without earlier drawings.
            this.library = GestureStore.createTempLibrary(GestureController.this.overlay.getContext());
        }

        @Override
        protected final boolean accepts(Gesture gesture) {
            // Rejects a one-stroke drawing that scores above 5 against the temporary library;
            // gestures with several strokes are always accepted here.
            return !GestureStore.matchesSingleStroke(gesture, this.library, GestureController.this.overlay.getContext());
        }

        @Override
        protected final int getMode() {
            return ModeType.NEW;
        }

        @Override
        protected final void reportGesture(Gesture gesture) {
            // The callback sees the gesture before it is stored. The mode is replaced only after
            // the callback returns, so a start method called inside onGestureResult is
            // overwritten.
            super.reportGesture(gesture);
            GestureStore.saveToLibrary(this.library, gesture);
            // The confirmation must use this drawing's stroke count; for example, after a
            // two-stroke first drawing, a one-stroke second drawing is rejected.
            GestureController.this.mode = new ExistingGestureMode(this.callback, this.library, gesture.getStrokesCount(), GestureResources.StringIds.gesture_new_confirm);
        }

        @Override
        protected final void reportFailure() {
            super.reportFailure();
            if (GestureController.this.counterView != null) {
                ViewUtils.shakeAnimator(GestureController.this.counterView).start();
            }
            Context context = GestureController.this.overlay.getContext();
            ToastUtils.showToast(context, context.getString(GestureResources.StringIds.gesture_wrong_straight_line));
        }
    }
}
