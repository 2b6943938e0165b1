/*
 * Keeps an activity behind the locker overlay that steps into the background on touch, back press
 * or unlock. It ends on the stop action or when the locker is disabled. UnlockReceiver follows
 * LockerService's lock, unlock and stop broadcasts in the locked flag. On an unlock with reason 0
 * while resumed, it asks the interstitial manager for an ad and sets backgroundPending, which
 * keeps onResume from moving away until onAdDismissed does.
 */
package raldezo.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.PermissionUtils;
import raldezo.utils.ToastUtils;
import raldezo.utils.ads.InterstitialManager;

/**
 * Activity kept behind the locker overlay. It moves itself to the background on touch, on back
 * press and on unlock.
 */
public class LockerActivity extends Activity implements View.OnTouchListener, InterstitialManager.AdDismissListener {
    private BroadcastReceiver unlockReceiver;
    private InterstitialManager lockManager;
    private boolean resumed, locked, backgroundPending;

    /**
     * Sends the whole task back without a transition; any failure is printed, passed to
     * Crashlytics.logException and swallowed so touch and broadcast handlers keep running.
     */
    private void moveToBackground() {
        try {
            moveTaskToBack(true);
            overridePendingTransition(0, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    @Override
    public final void onAdDismissed() {
        // backgroundPending is cleared only after the move, so onResume cannot also move the task
        // while the ad is closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moveToBackground();
                backgroundPending = false;
            }
        }, 50);
    }

    @Override
    public void finish() {
        ToastUtils.unregisterReceiver(this, unlockReceiver);
        // Nulling the field means the matching call in onDestroy gets null instead of the receiver
        // already unregistered here.
        unlockReceiver = null;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        moveToBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the locker is disabled nothing is registered and lockManager stays null, so the
        // receiver that uses it never exists in that case.
        if (!DeviceUtils.isLockerEnabled(this)) {
            finish();
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(LockerService.getUnlockAction(this));
            filter.addAction(LockerService.getLockAction(this));
            filter.addAction(LockerService.getStopAction(this));
            registerReceiver(unlockReceiver = new UnlockReceiver(), filter);
            lockManager = new InterstitialManager(this);
            lockManager.closeListener = this;
            findViewById(android.R.id.content).setOnTouchListener(this);
            // The activity treats the device as locked until an unlock broadcast arrives.
            locked = true;
        }
    }

    @Override
    protected void onDestroy() {
        ToastUtils.unregisterReceiver(this, unlockReceiver);
        unlockReceiver = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Coming back to the front after an unlock goes straight to the background again, unless
        // an ad is still on screen.
        if (!locked && !backgroundPending)
            moveToBackground();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // intentionally does not save any state
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch while locked also shows the locker dialog; the move to the background happens
        // either way, and the event is left unconsumed.
        if (locked)
            PermissionUtils.showLockerDialog(this, false);
        moveToBackground();
        return false;
    }

    private final class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LockerService.getUnlockAction(context).equals(action)) {
                int reason = intent.getIntExtra("extra.UNLOCK_REASON", 0);
                if (!resumed || reason != 0) { // not in foreground, or unlocked for another reason
                    backgroundPending = false;
                    lockManager.state.retry();
                    moveToBackground();
                } else {
                    // A true result means an ad is up, so the move waits for onAdDismissed; false
                    // moves now.
                    backgroundPending = lockManager.state.tick();
                    if (!backgroundPending)
                        moveToBackground();
                }
                locked = false;
            } else if (LockerService.getLockAction(context).equals(action))
                locked = true;
            else if (LockerService.getStopAction(context).equals(action))
                finish();
        }
    }
}
