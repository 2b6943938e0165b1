/*
 * Runs the locker as system overlay windows. onCreate builds the locker root window and, where
 * configured, a status bar cover and a black strip below the default display. While the overlay
 * exists, onStartCommand brings LockerActivity forward and cancels any running unlock.
 * startUnlockAnimation records the reason and animates the locker's root. A normal end leads to
 * finishUnlock, which removes the windows, reports the reason to LockerService and stops the
 * service; a cancel rebuilds the overlay so the device stays locked. overlayRoot, unlockAnimator
 * and unlockReason carry this state between calls.
 */
package raldezo.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import raldezo.common.utils.AdminUtils;
import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.DisplayUtils;
import raldezo.common.utils.PermissionUtils;
import raldezo.utils.pref.Prefs;

/**
 * Service for displaying the locker and unlock animation.
 *
 * <p>1. Add views covering the status bar and the area outside the default display.
 * <p>2. Manage lockers.
 * <p>3. Start unlock animation.
 */
public class LockerOverlayService extends Service implements Animator.AnimatorListener {
    /** Follows the unlock animation for the locker that hands it in. */
    public interface UnlockAnimator extends Animator.AnimatorListener {
    }

    /** Overlay root view. */
    private ViewGroup overlayRoot;
    /** View covering the status bar. */
    private View statusBarView;
    /** Black view covering the screen area outside the default display size. */
    private View navBarView;
    /** Running unlock animation. */
    private Animator unlockAnimator;
    /** Storing the reason for unlocking until the animation finishes. */
    private int unlockReason;

    /**
     * Everything is added inside one try; on failure stopSelf leads to onDestroy, whose
     * removeOverlayViews clears the windows only if overlayRoot was already set.
     */
    private void setUpOverlay() {
        try {
            if (DeviceUtils.isStatusBarShown(this)) {
                overlayRoot = DisplayUtils.addLockerView(this, true);

                if (Prefs.getBoolean(this, "ui", "disable_status_bar", true)) {
                    int statusBarHeight = DisplayUtils.getStatusBarHeight(getResources());
                    View view;
                    // A zero or negative height from getStatusBarHeight adds no cover and leaves
                    // statusBarView null.
                    if (statusBarHeight <= 0)
                        view = null;
                    else {
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        // TYPE_SYSTEM_ERROR puts the strip in a system window layer above ordinary
                        // app windows.
                        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                        params.format = PixelFormat.TRANSPARENT;
                        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = statusBarHeight;
                        params.gravity = Gravity.TOP;
                        // NOT_TOUCH_MODAL lets touches outside the strip pass on, NOT_FOCUSABLE
                        // keeps key input away from it, and LAYOUT_IN_SCREEN lets it sit over the
                        // status bar area.
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        view = new View(this);
                        DisplayUtils.getWindowManager(this).addView(view, params);
                    }
                    statusBarView = view;
                }

                // Limited to versions below KitKat; from KitKat on, LockerBase hides the
                // navigation bar with immersive flags instead.
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // cover the part of the screen outside the default display size
                    Point displaySize = new Point();
                    DisplayUtils.getWindowManager(this).getDefaultDisplay().getSize(displaySize);
                    int defaultDisplayMax = Math.max(displaySize.x, displaySize.y);
                    // Example: a real maximum of 1920 px and a default display maximum of 1776 px
                    // give hiddenDim 144; if the two match, no strip is added and navBarView is
                    // null.
                    int hiddenDim = DisplayUtils.getScreenMaxDimension(this) - defaultDisplayMax;
                    View view = null;
                    if (hiddenDim > 0) {
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                        params.format = PixelFormat.TRANSPARENT;
                        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = hiddenDim;
                        params.gravity = Gravity.BOTTOM;
                        // With bottom gravity a negative y moves the window down by its own
                        // height, and LAYOUT_NO_LIMITS lets it extend past the default display
                        // into the hidden area.
                        params.y = -hiddenDim;
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                        view = new View(this);
                        view.setBackgroundColor(Color.BLACK);
                        DisplayUtils.getWindowManager(this).addView(view, params);
                    }
                    navBarView = view;
                }
            } else
                overlayRoot = DisplayUtils.addLockerView(this, false);

            // Paired with setMaxTimeToLock(this, 0L) in removeOverlayViews, which runs whenever
            // the overlay is removed.
            AdminUtils.setMaxTimeToLock(this, null);
        } catch (Throwable e) {
            // When overlay permission is what is missing, the locker dialog is shown with true;
            // any other failure is reported and printed. Both paths stop the service.
            if (PermissionUtils.needsOverlayPermission(this))
                PermissionUtils.showLockerDialog(this, true);
            else {
                com.crashlytics.android.Crashlytics.logException(e);
                e.printStackTrace();
            }
            stopSelf();
        }
    }

    /**
     * Remove the overlay, pass the unlock reason to {@link LockerService} and stop this service.
     */
    private void finishUnlock() {
        // The order matters: the windows go first, then LockerService gets the unlock reason and
        // is started with code 12, and only then does this service stop.
        removeOverlayViews();
        LockerService.sendUnlock(this, unlockReason);
        LockerService.startWithReason(this, 12);
        stopSelf();
    }

    /**
     * Remove cached overlay views.
     */
    private void removeOverlayViews() {
        // The null check makes a second call a no-op, as happens when onDestroy follows
        // finishUnlock.
        if (overlayRoot != null) {
            // Clears the navigation-hiding flags before the root leaves the window.
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
                overlayRoot.setSystemUiVisibility(0);
            // The tag is null when the Locker could not be built (DisplayUtils.addLockerView).
            LockerBase locker = (LockerBase) overlayRoot.getTag();
            if (locker != null)
                locker.recycle();
            DisplayUtils.removeView(this, overlayRoot);
            DisplayUtils.removeView(this, statusBarView);
            DisplayUtils.removeView(this, navBarView);
            overlayRoot = null;
            navBarView = null;
            statusBarView = null;

            AdminUtils.setMaxTimeToLock(this, 0L);
        }
    }

    /**
     * Unlock the locker with the animation named by the locker.
     */
    public final void startUnlockAnimation(int unlockReason, LockerBase locker) {
        // Kept in a field because finishUnlock may run later, from onAnimationEnd.
        this.unlockReason = unlockReason;

        String name = locker.getUnlockAnimationName();
        unlockAnimator = null;
        // A null or unrecognised name leaves unlockAnimator null, so the unlock finishes at once
        // with no animation.
        if (name != null)
            switch (name) {
                case "Fade out":
                    ObjectAnimator fadeOut = new ObjectAnimator();
                    unlockAnimator = fadeOut;
                    fadeOut.setPropertyName("alpha");
                    // Fade out: alpha goes from 1 to 0 over 400 ms, accelerating towards the end.
                    fadeOut.setFloatValues(1, 0);
                    fadeOut.setDuration(400);
                    fadeOut.setInterpolator(new AccelerateInterpolator());
                    break;
                case "Windmill":
                    LinearInterpolator linearInterpolator = new LinearInterpolator();
                    ObjectAnimator rotate = new ObjectAnimator();
                    rotate.setPropertyName("rotation");
                    // Windmill: 450 degrees, one full turn plus a quarter, while shrinking to 20%
                    // and fading, all linear over 400 ms.
                    rotate.setFloatValues(0, 360 + 90);
                    rotate.setDuration(400);
                    rotate.setInterpolator(linearInterpolator);
                    ObjectAnimator scaleX = new ObjectAnimator();
                    scaleX.setPropertyName("scaleX");
                    scaleX.setFloatValues(1, 0.2f);
                    scaleX.setDuration(400);
                    scaleX.setInterpolator(linearInterpolator);
                    ObjectAnimator scaleY = new ObjectAnimator();
                    scaleY.setPropertyName("scaleY");
                    scaleY.setFloatValues(1, 0.2f);
                    scaleY.setDuration(400);
                    scaleY.setInterpolator(linearInterpolator);
                    ObjectAnimator alpha = new ObjectAnimator();
                    alpha.setPropertyName("alpha");
                    alpha.setFloatValues(1, 0);
                    alpha.setDuration(400);
                    alpha.setInterpolator(linearInterpolator);
                    AnimatorSet animatorSet = new AnimatorSet();
                    unlockAnimator = animatorSet;
                    animatorSet.playTogether(rotate, scaleX, scaleY, alpha);
                    break;
                case "Drift":
                    linearInterpolator = new LinearInterpolator();
                    scaleX = new ObjectAnimator();
                    scaleX.setPropertyName("scaleX");
                    scaleX.setFloatValues(1, 0.5f);
                    scaleX.setDuration(500);
                    scaleX.setInterpolator(linearInterpolator);
                    scaleY = new ObjectAnimator();
                    scaleY.setPropertyName("scaleY");
                    scaleY.setFloatValues(1, 0.5f);
                    scaleY.setDuration(500);
                    scaleY.setInterpolator(linearInterpolator);
                    int screenW = Resources.getSystem().getDisplayMetrics().widthPixels;
                    ObjectAnimator x = new ObjectAnimator();
                    x.setPropertyName("translationX");
                    // Keyframes are evenly spaced in time: for a 1080 px width the root swings
                    // right to about 667 px, back to 0, then out to -1080 px, each leg taking
                    // about 167 of the 500 ms.
                    x.setFloatValues(0, 0.618f * screenW, 0, -screenW);
                    x.setDuration(500);
                    x.setInterpolator(linearInterpolator);
                    alpha = new ObjectAnimator();
                    alpha.setPropertyName("alpha");
                    alpha.setFloatValues(1, 0);
                    alpha.setDuration(500);
                    alpha.setInterpolator(linearInterpolator);
                    animatorSet = new AnimatorSet();
                    unlockAnimator = animatorSet;
                    animatorSet.playTogether(scaleX, scaleY, x, alpha);
                    break;
            }
        if (unlockAnimator != null) {
            // Touches are blocked before the animation starts so the locker cannot be used while
            // it plays.
            locker.disableUiOnUnlockAnimationStart();
            // Setting the target on an AnimatorSet passes it to each child, so one call aims every
            // property animator at the locker's root.
            unlockAnimator.setTarget(locker.getUnlockAnimationRoot());
            unlockAnimator.addListener(this);
            UnlockAnimator lockerAnimator = locker.getUnlockAnimator();
            if (lockerAnimator != null)
                unlockAnimator.addListener(lockerAnimator);
            unlockAnimator.start();
        } else
            finishUnlock();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel keeps the device locked: nulling the field stops the end callback that follows
        // from unlocking, and the overlay is rebuilt from new views instead of the half-animated
        // root.
        unlockAnimator = null;
        removeOverlayViews();
        setUpOverlay();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // a cancelled animation has already cleared unlockAnimator
        if (unlockAnimator != null) {
            unlockAnimator = null;
            finishUnlock();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // do nothing
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // do nothing
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The windows are built as soon as the service is created; if that fails, the service
        // stops itself.
        setUpOverlay();
    }

    @Override
    public void onDestroy() {
        removeOverlayViews();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no overlay, for instance after setUpOverlay failed, a start request does nothing
        // beyond keeping the service sticky.
        if (overlayRoot != null) {
            try {
                Intent newIntent = new Intent(this, LockerActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // LockerActivity needs NEW_TASK because it is started from a service; a failure to
                // start it is only reported, and the cancel below still runs.
                startActivity(newIntent);
            } catch (Exception e) {
                com.crashlytics.android.Crashlytics.logException(e);
            }
            if (unlockAnimator != null) {
                // Cancelling a running unlock sends it through onAnimationCancel, which rebuilds
                // the overlay and keeps the device locked.
                unlockAnimator.cancel();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
