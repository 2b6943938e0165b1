package raldezo.animation;

import android.animation.Animator;

import raldezo.common.LockerBase;
import raldezo.common.LockerOverlayService;

/**
 * Passes the start and cancel of the unlock animation, which LockerOverlayService runs as set in
 * settings, on to the locker.
 */
public final class LockerUnlockAnimator implements LockerOverlayService.UnlockAnimator {
    private final LockerBase locker;

    public LockerUnlockAnimator(LockerBase locker) {
        this.locker = locker;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        locker.onUnlockAnimationStart();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        locker.onUnlockAnimationCancel();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // do nothing
    }
}
