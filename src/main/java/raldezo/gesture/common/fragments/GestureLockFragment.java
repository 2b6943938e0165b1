/*
 * Adds fingerprint unlock next to the gesture for every state above 0. A SecurityManager is made
 * in onCreate, its icon attached in onCreateView, listening follows onResume and onPause, and
 * releaseLock takes it down. A successful fingerprint is treated like a matched gesture: in state
 * 1 the callback gets RETRY and a new gesture is started, in any other state it gets VERIFY with a
 * null gesture.
 */
package raldezo.gesture.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import raldezo.common.utils.SecurityManager;
import raldezo.gesture.recognizer.GestureController;
import raldezo.gesture.recognizer.GestureController.ModeType;
import raldezo.utils.ToastUtils;

public abstract class GestureLockFragment extends GestureBaseFragment {

    /**
     * Null for state 0, when SecurityManager.create returns null, or after releaseLock, so every
     * use checks for null.
     */
    private SecurityManager lockHelper;

    /**
     * Removes the icon, stops listening and drops the reference, so later pause and resume calls
     * skip it and repeated calls do nothing.
     */
    protected final void releaseLock() {
        if (null != lockHelper) {
            lockHelper.removeIcon();
            lockHelper.stopListening();
            lockHelper = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State 0 creates a brand-new gesture, so there is nothing to unlock with a fingerprint.
        if (0 < state) {
            lockHelper = SecurityManager.create(getActivity());
            if (null != lockHelper) {
                lockHelper.callback = new SecurityManager.FingerprintCallback() {
                    @Override
                    public final void onHelp(CharSequence msg) {
                        ToastUtils.showToast(getActivity(), msg);
                    }

                    @Override
                    public final void onResult(boolean success) {
                        if (success) {
                            if (state == 1) {
                                // The callback first hears RETRY with no gesture, then the
                                // controller restarts new-gesture entry with that same callback;
                                // the fingerprint is then released since it is no longer needed.
                                GestureController.GestureCallback callback = gestureController.getCallback();
                                callback.onGestureResult(null, ModeType.RETRY);
                                gestureController.startNewGesture(callback);
                                releaseLock();
                            } else {
                                // The callbacks for states 21, 22 and 23 ignore the gesture
                                // argument, so passing null is enough.
                                gestureController.getCallback().onGestureResult(null, ModeType.VERIFY);
                            }
                        }
                    }
                };
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (null != lockHelper) {
            // getDynamicLayout needs rootView, which super.onCreateView has just set.
            lockHelper.attachIcon(getDynamicLayout());
        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != lockHelper) {
            // Listening stops while paused and resumes in onResume.
            lockHelper.stopListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != lockHelper) {
            lockHelper.startListening();
        }
    }

}
