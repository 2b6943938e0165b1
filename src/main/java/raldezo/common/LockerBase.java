/*
 * Base for locker views. The constructor binds the instance to its root view through the view tag
 * and takes the root's context as the LockerOverlayService. It then registers a receiver that
 * forwards screen on, screen off and intruder capture broadcasts to overridable no-op hooks. On
 * KitKat and later, with the status bar shown, it hides the navigation bar again each time it
 * reappears. recycle must be called to unregister the receiver; the overlay service does so by
 * reading the tag back from the root.
 */
package raldezo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import raldezo.common.intruder.IntruderCapture;
import raldezo.common.utils.DeviceUtils;
import raldezo.utils.ToastUtils;

/**
 * Inheriting this class provides basic building blocks for creating the locker.
 *
 * <p>1. ViewGroup to add into window parent. Its first child is what the unlock animation runs on.
 * <p>2. Receivers for screen on, screen off and intruder capture. Override the callbacks if
 * special handling is needed.
 * <p>3. Animation name and root of the unlock animation.
 */
public abstract class LockerBase {
    /**
     * Handles screen on, screen off and intruder capture actions.
     */
    private final class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action))
                onScreenOn();
            else if (Intent.ACTION_SCREEN_OFF.equals(action))
                onScreenOff();
            else if (IntruderCapture.getCapturedAction(mContext).equals(action))
                onIntruderCaptured();
        }
    }

    /** Receiver of screen and intruder capture actions. */
    private BroadcastReceiver mActionReceiver;
    /** Top level {@link ViewGroup}, whose first child is used for unlocking animation. */
    protected final ViewGroup mRoot;
    /** Context for reference. */
    protected final LockerOverlayService mContext;

    public LockerBase(ViewGroup root) {
        root.setTag(this);
        mRoot = root;
        // The root must have been inflated with the overlay service as its context, otherwise this
        // cast throws.
        mContext = (LockerOverlayService) root.getContext();
        // mContext must be assigned before this line because getActionFilter reads it to build the
        // intruder action.
        mContext.registerReceiver(mActionReceiver = new ActionReceiver(), getActionFilter());
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT
                && DeviceUtils.isStatusBarShown(mContext)) {
            // hide the navigation bar again whenever it becomes visible
            root.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    hideNavBar(visibility);
                }
            });
        }
    }

    private IntentFilter getActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(IntruderCapture.getCapturedAction(mContext));
        // Priority 999 ranks this receiver ahead of lower-priority ones when a broadcast is
        // delivered in order.
        filter.setPriority(999);
        return filter;
    }

    private void hideNavBar(int visibility) {
        // Example: visibility 0 becomes HIDE_NAVIGATION plus IMMERSIVE_STICKY; once the flag is
        // set, the listener's next call changes nothing, which ends the set-and-notify cycle.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
            mRoot.setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Disable touching of UI while running animation by adding a view that consumes all touches. */
    void disableUiOnUnlockAnimationStart() {
        View view = new View(mContext);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The view is added last so it lies above the other children and gets touches first, while
        // child 0 stays the animation root.
        mRoot.addView(view);
    }

    /**
     * Override to provide unlock animation name.
     */
    public String getUnlockAnimationName() {
        return "Fade out";
    }

    /**
     * Override to provide root view of animation content. By default, first child of root view will be returned.
     */
    protected View getUnlockAnimationRoot() {
        // Returns null if the root has no children.
        return mRoot.getChildAt(0);
    }

    /**
     * Override to follow the unlock animation; none by default.
     */
    public LockerOverlayService.UnlockAnimator getUnlockAnimator() {
        return null;
    }

    /**
     * Triggered when the unlock animation starts.
     */
    public void onUnlockAnimationStart() {
        // do nothing
    }

    /**
     * Triggered when the unlock animation is cancelled.
     */
    public void onUnlockAnimationCancel() {
        // do nothing
    }

    protected void hideNavBar() {
        // Applies the hiding again from the root's current flags, for subclasses that need it
        // outside the visibility callback.
        hideNavBar(mRoot.getSystemUiVisibility());
    }

    /**
     * Triggered when an intruder is captured.
     */
    public void onIntruderCaptured() {
        // do nothing
    }

    /**
     * Triggered when screen turns off.
     */
    public void onScreenOff() {
        // do nothing
    }

    /**
     * Triggered when screen turns on.
     */
    public void onScreenOn() {
        // do nothing
    }

    public void recycle() {
        // Only the receiver is released; the views stay attached until the overlay service removes
        // the root.
        ToastUtils.unregisterReceiver(mContext, mActionReceiver);
        mActionReceiver = null;
    }
}
