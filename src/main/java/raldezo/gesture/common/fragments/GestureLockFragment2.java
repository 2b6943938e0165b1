/*
 * A keypad lock screen whose behaviour depends on the inherited state value. States 0 and 1 use
 * ResultKeypadCallback to verify or set a password, and state 23 uses SimpleKeypadCallback, which
 * only has to accept an entry. When a verify attempt is refused and gestures are enabled, a
 * gesture icon is added. Tapping it opens a fullscreen gesture screen with request code 23, and a
 * successful result there unlocks this screen in the same way as a verified password. Both
 * callbacks can hold a SoundPlayer for error sounds, which is stopped when the view is destroyed.
 */
package raldezo.gesture.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.material.dialog.KeypadSettings;
import raldezo.material.settings.BaseLockFragment;
import raldezo.material.settings.PasswordPageFragment;
import raldezo.material.settings.UiUtils;
import raldezo.password.Keypad;
import raldezo.password.KeypadBase;
import raldezo.password.KeypadState;
import raldezo.utils.SoundPlayer;
import raldezo.utils.ViewUtils;

/**
 * Relies on the inherited state, passwordView and releaseHelper; state chooses the keypad callback
 * and whether the settings menu appears at once.
 */
public final class GestureLockFragment2 extends BaseLockFragment {
    /**
     * Gesture shortcut icon, non-null only while it has been added; the field outlives the view,
     * so onCreateView can add the icon again after recreation.
     */
    private View gestureView;

    private void addSettingsMenu(View container) {
        final ActionMenuView view = (ActionMenuView) container.findViewById(R.id.settings);
        UiUtils.inflateMenu(view, R.menu.settings_simple, new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // Opens keypad style options bound to the current password view; every item click
                // is reported as handled.
                if (item.getItemId() == R.id.settings) {
                    new KeypadSettings(getActivity(), GestureLockFragment2.this.getPasswordView()).show();
                }
                return true;
            }
        });
    }

    private void addGestureView(View view) {
        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.dynamic);
        // The base class builds the icon from the keypad-icon setting and the gesture drawable.
        gestureView = addConfirmIcon(container, MainActivity.isKeypadIconShown(getActivity()), R.drawable.gesture);
        gestureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                GestureBaseFragment fragment = GestureBaseFragment.newInstance(23, false, new FullscreenGestureFragment());
                // Request code 23 routes the gesture screen's result to onActivityResult below.
                fragment.setTargetFragment(GestureLockFragment2.this, 23);
                UiUtils.replaceFragment(getFragmentManager(), fragment, null, true);
            }
        });
    }

    private void removeGestureView() {
        ViewUtils.removeFromParent(gestureView);
        gestureView = null;
    }

    @Override
    protected final KeypadState.Listener getPasswordMode() {
        // Any state other than 0, 1 or 23 yields no listener.
        switch (state) {
            case 0:
            case 1:
                return new ResultKeypadCallback(getActivity());
            case 23:
                return new SimpleKeypadCallback(getActivity());
        }
        return null;
    }

    @Override
    protected final void setPasswordListener(KeypadBase keypad) {
        KeypadSettings.applyStyle((Keypad) keypad);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A passed gesture check counts as a verified entry: the password length is reloaded from
        // keypad settings, the icon is removed, and the settings menu is added, just as
        // ResultKeypadCallback does after VERIFY.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            passwordView.setPasswordLength(KeypadSettings.passwordLength(getActivity()));
            if (gestureView != null) {
                removeGestureView();
            }
            releaseHelper();
            addSettingsMenu(getView());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only state 0 shows the settings menu immediately; the other states add it after a
        // successful entry.
        if (state == 0) {
            addSettingsMenu(view);
        }
        // Re-adds the icon after view recreation if it was showing before.
        if (gestureView != null) {
            addGestureView(view);
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The cast expects one of the callbacks below; the null checks cover a missing listener
        // and a callback created with sound turned off.
        KeypadCallbackBase callback = (KeypadCallbackBase) passwordView.listener;
        if (callback != null && callback.locker != null) {
            callback.locker.stop();
        }
    }

    private abstract static class KeypadCallbackBase extends KeypadState.BaseListener {
        SoundPlayer locker;

        KeypadCallbackBase(Context context) {
            // locker stays null when sound is off, so every use of it checks for null first.
            boolean soundEnabled = MainActivity.isSoundEnabled(context);
            if (soundEnabled) {
                this.locker = new SoundPlayer(context);
            }
        }

        @Override
        public void onEntryRefused(int result) {
            if (locker != null) {
                locker.play(MainActivity.getErrorSound(locker.context));
            }
        }
    }

    private final class SimpleKeypadCallback extends KeypadCallbackBase {
        SimpleKeypadCallback(Context context) {
            super(context);
        }

        @Override
        public final void onPasswordEntered(String password, int state) {
            // Any accepted entry simply pops this fragment off the back stack.
            UiUtils.popBack(GestureLockFragment2.this);
        }
    }

    private final class ResultKeypadCallback extends KeypadCallbackBase {
        ResultKeypadCallback(Context context) {
            super(context);
        }

        @Override
        public final void onEntryRefused(int result) {
            super.onEntryRefused(result);
            // A refused VERIFY attempt offers the gesture icon as an alternative, only once and
            // only when gestures are enabled.
            if (result == KeypadState.Step.VERIFY) {
                if (gestureView == null && MainActivity.isGestureEnabled(getActivity())) {
                    addGestureView(getView());
                }
            }
        }

        @Override
        public final void onPasswordEntered(String password, int state) {
            // CONFIRM saves the new password and leaves; VERIFY unlocks the screen in place by
            // dropping the gesture icon and adding the settings menu.
            if (state == KeypadState.Step.CONFIRM) {
                PasswordPageFragment.savePassword(getActivity(), password);
                UiUtils.popBack(GestureLockFragment2.this);
            } else if (state == KeypadState.Step.VERIFY) {
                if (gestureView != null) {
                    removeGestureView();
                }
                releaseHelper();
                addSettingsMenu(getView());
            }
        }
    }
}
