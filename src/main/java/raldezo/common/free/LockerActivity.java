/*
 * Keeps an activity behind the lock overlay. It finishes at once when the locker is disabled.
 * Otherwise it listens for the locker's unlock broadcast and, on a known unlock reason, a tap or a
 * back press, moves its task to the background instead of finishing. The receiver is registered in
 * onCreate and released in both finish and onDestroy, and the field is cleared after each release.
 */
package raldezo.common.free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import raldezo.common.LockerService;
import raldezo.common.utils.DeviceUtils;
import raldezo.utils.ToastUtils;

public class LockerActivity extends Activity {

    private BroadcastReceiver mReceiver;

    /**
     * Moving the whole task back keeps this activity alive, where finish would destroy it. Any
     * exception from moveTaskToBack is swallowed.
     */
    public final void moveToBackground() {
        try {
            moveTaskToBack(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        ToastUtils.unregisterReceiver(this, mReceiver);
        mReceiver = null;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        moveToBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Returning here skips the touch listener and receiver setup, so mReceiver stays null when
        // finish and onDestroy run.
        if (!DeviceUtils.isLockerEnabled(this)) {
            finish();
            return;
        }
        
        // Move to background when background is tapped.
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    moveToBackground();
                // Every touch is consumed, but only ACTION_DOWN moves the task, so one tap moves
                // it once.
                return true;
            }
        });
        
        // Setup screen unlock receiver
        mReceiver = new ScreenUnlockReceiver();
        IntentFilter filter = new IntentFilter(LockerService.getUnlockAction(this));
        // Android 13 added the exported flag for runtime receivers; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        ToastUtils.unregisterReceiver(this, mReceiver);
        mReceiver = null;
        super.onDestroy();
    }
    
    /**
     * super is not called, so the views' own state is dropped too.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No state is saved.
    }
    
    private final class ScreenUnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reasons 0, 1 and 2 all move the task back, and a missing extra reads as 0. Any other
            // value is ignored.
            if (LockerService.getUnlockAction(context).equals(action)) {
            	int unlockReason = intent.getIntExtra("extra.UNLOCK_REASON", 0);
            	if (unlockReason == 0) {
		            moveToBackground();
            	} else if (unlockReason == 1) {
            		moveToBackground();
            	} else if (unlockReason == 2) {
		            moveToBackground();
            	}
            }
        }
    }
}
