/*
 * Base of every gesture screen. It inflates gesture_fragment, builds a GestureController from the
 * title text and the gesture overlay, and starts the controller in one of three modes chosen by
 * the "state" argument. Subclasses supply the callback that receives hints and results. The state
 * travels through the arguments set by newInstance and is read in onCreate before onCreateView
 * needs it.
 */
package raldezo.gesture.common.fragments;

import android.app.Fragment;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.gesture.recognizer.GestureController;
import raldezo.gesture.recognizer.GestureStore;

public abstract class GestureBaseFragment extends Fragment {

    /**
     * A new controller is built on each onCreateView.
     */
    protected GestureController gestureController;
    protected View rootView;
    /**
     * 0 starts a new gesture, 1 enters retry mode, and any other value starts against existing
     * gestures; subclasses branch on further values such as 21, 22 and 23.
     */
    protected int state;

    public static GestureController createController(View root) {
        TextView tv = (TextView) root.findViewById(R.id.title);
        GestureOverlayView gesturesView = (GestureOverlayView) root.findViewById(R.id
                .gestures_overlay);
        // Strokes use the saved or theme color from MainActivity.getGestureColor.
        gesturesView.setGestureColor(MainActivity.getGestureColor(root.getContext()));
        return new GestureController(tv, gesturesView);
    }

    protected abstract GestureController.GestureCallback createCallback();

    /**
     * Fills in the given fragment's arguments and returns that same instance, so the caller
     * chooses the concrete subclass; "menu" is read by GestureSetupFragment to show the
     * sensitivity slider.
     */
    public static GestureBaseFragment newInstance(int state, boolean menu, GestureBaseFragment f) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putBoolean("menu", menu);
        f.setArguments(args);
        return f;
    }

    protected final RelativeLayout getDynamicLayout() {
        return (RelativeLayout) rootView.findViewById(R.id.dynamic);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be set, so instances come from newInstance or get a "state" argument
        // by hand.
        state = getArguments().getInt("state");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.gesture_fragment, container, false);
        // The controller is bound to the inner root view, not to rootView.
        View root = rootView.findViewById(R.id.root);
        gestureController = createController(root);
        if (0 == state) {
            gestureController.startNewGesture(createCallback());
        } else if (1 == state) {
            GestureController controller = gestureController;
            GestureController.GestureCallback callback = createCallback();
            // Retry mode has no start method here, so an inner RetryMode is built on the
            // controller and assigned straight to its mode field.
            controller.mode = controller.new RetryMode(callback);
        } else {
            gestureController.startExistingGesture(createCallback());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The new and retry states work with a temporary gesture library, deleted when the
        // fragment goes away.
        if (0 == state || 1 == state) {
            GestureStore.deleteTempLibrary(getActivity());
        }
    }

}
