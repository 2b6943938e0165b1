/*
 * Gesture screen that creates, disables, resets or confirms the gesture lock, chosen by state: 0
 * creates, 1 starts in retry mode and moves to gesture creation once a fingerprint or password
 * check passes, 21 disables, 22 turns the locker off and 23 confirms. createCallback picks the
 * callback, and views are added to the dynamic layout as needed: the password icon, a thumbnail of
 * the first drawn gesture with a delete button, and the sensitivity slider. A changed sensitivity
 * is saved with a verified new gesture or on back, and back is blocked with a dialog when stored
 * gestures fail a raised sensitivity. The password route opens a password page targeting this
 * fragment with request 23, answered in onActivityResult.
 */
package raldezo.gesture.common.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import raldezo.common.utils.DeviceUtils;
import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.gesture.recognizer.GestureController;
import raldezo.gesture.recognizer.GestureController.ModeType;
import raldezo.gesture.recognizer.GestureStore;
import raldezo.material.settings.PasswordPageFragment;
import raldezo.material.settings.UiUtils;
import raldezo.utils.DimensionUtils;
import raldezo.utils.PathGeometry;
import raldezo.utils.SoundPlayer;
import raldezo.utils.ToastUtils;
import raldezo.utils.ViewUtils;

public class GestureSetupFragment extends GestureLockFragment implements
        View.OnClickListener, UiUtils.BackHandler {

    /**
     * Null whenever the icon isn't shown; the callbacks use this as the shown flag.
     */
    private View passwordButton;
    private ImageView deleteButton, gestureThumbnail;

    /**
     * Set by the slider; cleared once the sensitivity is saved with a new gesture or dropped
     * through the error dialog.
     */
    private boolean sensitivityChanged;

    private void addPasswordButton() {
        // The keypad-icon preference is handed to PasswordPageFragment.addConfirmIcon; clicks come
        // back to onClick.
        passwordButton = PasswordPageFragment.addConfirmIcon(getDynamicLayout(), MainActivity.isKeypadIconShown
                (rootView.getContext()), R.drawable.password);
        passwordButton.setOnClickListener(this);
    }

    private void showSensitivityMenu() {
        // Only when newInstance was given menu true, as the intro's gesture button does.
        if (getArguments().getBoolean("menu")) {
            RelativeLayout layout = getDynamicLayout();
            View view = ViewUtils.inflateView(layout.getContext(), R.layout.gesture_sensitivity, layout);
            SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
            // The controller's sensitivity bounds 2 to 10 are mapped onto the slider's 0 to max,
            // and onProgressChanged maps with the same bounds the other way.
            seekBar.setProgress(Math.round(PathGeometry.mapRange(gestureController.sensitivity, 2, 10, 0,
                    seekBar.getMax())));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // change the sensitivity of the gesture recognizer
                    gestureController.sensitivity = PathGeometry.mapRange(progress, 0, seekBar.getMax(),
                            2, 10);
                    // setProgress ran before this listener was attached, so the initial position
                    // does not set the flag.
                    sensitivityChanged = true;
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The help icon is routed through onClick by its id.
            view.findViewById(R.id.help).setOnClickListener(this);
        }
    }

    /**
     * Puts a square thumbnail of the gesture at the bottom of the dynamic layout and a delete icon
     * of half its size to its right, centred by its top margin; with size 144 px the icon is 72
     * and the margin (144 - 72) / 2 = 36.
     */
    public final void addGesturePreview(Gesture gesture) {
        Activity activity = getActivity();
        RelativeLayout layout = getDynamicLayout();
        int size = (int) DimensionUtils.dpToPx(activity, 48);
        RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams(size, size);
        thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        gestureThumbnail = new ImageView(activity);
        // A fixed id lets the delete icon anchor to the thumbnail with RIGHT_OF and ALIGN_TOP.
        gestureThumbnail.setId(R.id.tmp);
        // The gesture is drawn with an 8 dp inset in the gesture color.
        Bitmap bitmap = gesture.toBitmap(size, size, (int) DimensionUtils.dpToPx(activity, 8),
                MainActivity.getGestureColor(activity));
        gestureThumbnail.setImageBitmap(bitmap);
        layout.addView(gestureThumbnail, thumbnailParams);

        int deleteIconSize = size / 2;
        RelativeLayout.LayoutParams deleteIconParams = new RelativeLayout.LayoutParams(deleteIconSize,
                deleteIconSize);
        deleteIconParams.addRule(RelativeLayout.RIGHT_OF, gestureThumbnail.getId());
        deleteIconParams.addRule(RelativeLayout.ALIGN_TOP, gestureThumbnail.getId());
        deleteIconParams.topMargin = (size - deleteIconSize) / 2;
        deleteButton = new ImageView(activity);
        deleteButton.setImageResource(R.drawable.delete);
        deleteButton.setOnClickListener(this);
        layout.addView(deleteButton, deleteIconParams);
    }

    @Override
    protected final GestureController.GestureCallback createCallback() {
        Activity activity = getActivity();
        BaseGestureCallback callback = null;
        // States 0 and 1 share GestureCallback; only state 0 shows the slider at once, while state
        // 1 shows it after its RETRY result.
        if (0 == state || 1 == state) {
            if (0 == state) {
                showSensitivityMenu();
            }
            callback = new GestureCallback(activity);
        } else if (21 == state) {
            callback = new DisableGestureCallback(activity);
        } else if (23 == state) {
            callback = new ConfirmGestureCallback(activity);
        } else if (22 == state) {
            callback = new ResetGestureCallback(activity);
        }
        // Any state not listed yields a null callback.
        return callback;
    }

    @Override
    public final boolean onBackPressed() {
        boolean shouldBlockBack = false;
        Activity activity = getActivity();
        // Only a moved slider with the gesture lock enabled needs checking; otherwise back
        // proceeds and nothing is saved.
        if (sensitivityChanged && MainActivity.isGestureEnabled(activity)) {
            GestureController controller = this.gestureController;
            float savedSensitivity = GestureController.loadSensitivity(controller.overlay.getContext());
            int errorType;
            // errorType is -1 when lowered, 0 when unchanged, 1 when raised and the stored
            // gestures pass checkConsistency, 2 when raised and they don't; with 4 saved, 6 on the
            // slider and no match, 2 opens the dialog and blocks back.
            if (controller.sensitivity < savedSensitivity) {
                errorType = -1;
            } else if (controller.sensitivity > savedSensitivity) {
                // a higher sensitivity is only accepted when the stored gestures still match it
                if (GestureStore.checkConsistency(controller.sensitivity, controller.overlay.getContext())) {
                    errorType = 1;
                } else {
                    errorType = 2;
                }
            } else {
                errorType = 0;
            }
            if (errorType > 1) {
                // the stored gestures don't match the higher sensitivity
                shouldBlockBack = true;
                SensitivityErrorDialog.create(this).show(getFragmentManager(), null);
            } else {
                if (errorType == 1) {
                    // the sensitivity was raised
                    ToastUtils.showToast(activity, "Sensitivity up");
                } else if (errorType == -1) {
                    // the sensitivity was lowered
                    ToastUtils.showToast(activity, "Sensitivity down");
                }
                // Reached for -1, 0 and 1, so any accepted value is persisted.
                gestureController.saveSensitivity();
            }
        }
        return shouldBlockBack;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 23 matches the target set in onClick; only a successful password result counts.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            if (state == 1) {
                // In state 1 a correct password leads to gesture creation just as a fingerprint
                // does.
                gestureController.startNewGesture(gestureController.getCallback());
                gestureController.getCallback().onGestureResult(null, ModeType.RETRY);
            } else if (state == 21 || state == 22) {
                // States 21 and 22 treat the password as a verified gesture.
                gestureController.getCallback().onGestureResult(null, ModeType.VERIFY);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == passwordButton) {
            // The inner page gets state 23 and this fragment as target with request code 23, then
            // is wrapped by PasswordPageFragment.newInstance and put on the back stack.
            GestureLockFragment2 fragment = new GestureLockFragment2();
            fragment.setTargetFragment(this, 23);
            Bundle arg = new Bundle();
            arg.putInt("state", 23);
            fragment.setArguments(arg);
            UiUtils.replaceFragment(getFragmentManager(), PasswordPageFragment.newInstance(23,
                    fragment), null, true);
        } else if (view == deleteButton) {
            // Deleting the preview removes both views, clears both fields and restarts new-gesture
            // entry with the same callback.
            RelativeLayout parent = (RelativeLayout) deleteButton.getParent();
            parent.removeView(deleteButton);
            parent.removeView(gestureThumbnail);
            deleteButton = null;
            gestureThumbnail = null;
            gestureController.startNewGesture(gestureController.getCallback());
        } else if (R.id.help == view.getId()) {
            new SensitivityHelpDialog().show(getFragmentManager(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Fields outlive onDestroyView, so a non-null button means the previous view had the icon
        // and it is rebuilt in the new layout.
        if (passwordButton != null) {
            addPasswordButton();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cast assumes the callback came from createCallback; release stops any sound player.
        BaseGestureCallback cb = (BaseGestureCallback) gestureController.getCallback();
        if (null != cb) {
            cb.release();
        }
    }

    /**
     * Callback for states 0 and 1: RETRY and VERIFY results move through creation, NEW shows a
     * preview.
     */
    protected final class GestureCallback extends BaseGestureCallback {

        public GestureCallback(Context context) {
            super(context);
        }

        @Override
        public final void onHintChanged(int hint) {
            super.onHintChanged(hint);
            // The password icon is added once, on the first RETRY hint.
            if (hint == ModeType.RETRY && passwordButton == null) {
                addPasswordButton();
            }
        }

        @Override
        public final void onGestureResult(Gesture g, int mode) {
            // VERIFY means the new gesture was confirmed: it is saved, a changed sensitivity is
            // saved and the flag cleared so onBackPressed won't check it again, then the screen
            // closes.
            if (mode == ModeType.VERIFY) {
                MainActivity.saveGesture(getActivity(), g);
                if (sensitivityChanged) {
                    gestureController.saveSensitivity();
                    sensitivityChanged = false;
                }
                UiUtils.popBack(GestureSetupFragment.this);
            } else if (mode == ModeType.RETRY) {
                // RETRY drops the password icon and fingerprint, then shows the slider when menu
                // was requested.
                if (passwordButton != null) {
                    ViewUtils.removeFromParent(passwordButton);
                    passwordButton = null;
                }
                releaseLock();
                showSensitivityMenu();
            } else if (mode == ModeType.NEW) {
                // NEW is the first drawing, shown as a thumbnail with a delete button.
                addGesturePreview(g);
            }
        }
    }

    public final class ResetGestureCallback extends BaseGestureCallback {

        public ResetGestureCallback(Context context) {
            super(context);
        }

        @Override
        public final void onHintChanged(int hint) {
            super.onHintChanged(hint);
            // The password icon appears on the first hint and stays.
            if (passwordButton == null) {
                addPasswordButton();
            }
        }

        @Override
        public final void onGestureResult(Gesture gesture, int mode) {
            // Any result turns the locker off and closes the screen; the gesture is not used.
            DeviceUtils.setLockerEnabled(getActivity(), false);
            UiUtils.popBack(GestureSetupFragment.this);
        }
    }

    public final class ConfirmGestureCallback extends BaseGestureCallback {

        public ConfirmGestureCallback(Context context) {
            super(context);
        }

        @Override
        public final void onGestureResult(Gesture gesture, int mode) {
            UiUtils.popBack(GestureSetupFragment.this);
        }
    }

    protected abstract class BaseGestureCallback implements GestureController.GestureCallback {

        /**
         * Null when sound is turned off, so play and stop are skipped.
         */
        private SoundPlayer soundPlayer;

        public BaseGestureCallback(Context context) {
            if (MainActivity.isSoundEnabled(context)) {
                soundPlayer = new SoundPlayer(context);
            }
        }

        public void release() {
            if (soundPlayer != null) {
                soundPlayer.stop();
            }
        }

        @Override
        public void onHintChanged(int hint) {
            if (soundPlayer != null) {
                // The error sound may be null when none is set.
                soundPlayer.play(MainActivity.getErrorSound(getActivity()));
            }
        }
    }

    public final class DisableGestureCallback extends BaseGestureCallback {

        public DisableGestureCallback(Context context) {
            super(context);
        }

        @Override
        public final void onHintChanged(int hint) {
            super.onHintChanged(hint);
            if (passwordButton == null) {
                addPasswordButton();
            }
        }

        @Override
        public final void onGestureResult(Gesture g, int mode) {
            // Clears the enabled flag, the stored gestures and the saved sensitivity, then closes
            // the screen.
            MainActivity.disableGesture(getActivity());
            UiUtils.popBack(GestureSetupFragment.this);
        }
    }

    public static final class SensitivityErrorDialog extends DialogFragment
            implements DialogInterface.OnClickListener {

        public static DialogFragment create(GestureSetupFragment fragmentTarget) {
            DialogFragment dialogFragment = new SensitivityErrorDialog();
            // The target lets onClick reach the setup fragment to drop its change.
            dialogFragment.setTargetFragment(fragmentTarget, 0);
            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Cannot save gesture sensitivity");
            builder.setMessage("You increased the gesture sensitivity, but the active gestures don't match with " +
                    "this higher level. Please click RETRY to go back to decrease sensitivity or create " +
                    "new gestures.");
            builder.setPositiveButton("Retry", this);
            builder.setNegativeButton("Abandon", this);
            return builder.create();
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Retry only dismisses, leaving the user on the setup screen; Abandon clears
            // sensitivityChanged before closing so the raised value is never saved.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                GestureSetupFragment fragment = (GestureSetupFragment) getTargetFragment();
                fragment.sensitivityChanged = false;
                UiUtils.popBack(fragment);
            }
        }
    }

    public static final class SensitivityHelpDialog extends DialogFragment {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Gesture sensitivity");
            builder.setMessage("The default value, the lowest sensitivity, will work " +
                    "for most cases. So you don't need to adjust gesture sensitivity generally.\n\n" +
                            "Before you adjust the sensitivity, we highly recommend you " +
                            "create a recovery password. You can always use the recovery " +
                            "password to change gesture and its sensitivity."
            );
            // A null listener means OK just dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null);
            return builder.create();
        }
    }

}
