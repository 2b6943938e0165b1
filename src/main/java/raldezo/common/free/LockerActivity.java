package raldezo.common.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import raldezo.common.LockerService;
import raldezo.common.utils.LockerPrefs;
import raldezo.utils.DensityUtils;

public class LockerActivity extends UnlockHelper.BaseActivity {

    private BroadcastReceiver mReceiver;
    private UnlockHelper mUnlockHelper;

    @Override
    public final void moveToBackground() {
        try {
            moveTaskToBack(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        DensityUtils.safeUnregister(this, mReceiver);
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
        
        if (!LockerPrefs.isLockerEnabled(this)) {
            finish();
            return;
        }
        
        // Move to background when background is tapped.
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    moveToBackground();
                return true;
            }
        });
        
        // Setup screen unlock receiver
        mReceiver = new ScreenUnlockReceiver();
        IntentFilter filter = new IntentFilter(LockerService.getUnlockAction(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        
        mUnlockHelper = new UnlockHelper(this);
    }

    @Override
    protected void onDestroy() {
        DensityUtils.safeUnregister(this, mReceiver);
        mReceiver = null;
        super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No state is saved.
    }
    
    private final class ScreenUnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LockerService.getUnlockAction(context).equals(action)) {
            	int unlockReason = intent.getIntExtra("extra.UNLOCK_REASON", 0);
            	if (unlockReason == 0) {
		            mUnlockHelper.unlocker.unlock();
            	} else if (unlockReason == 1) {
            		moveToBackground();
            	} else if (unlockReason == 2) {
		            mUnlockHelper.unlocker.unlockForNotification();
            	}
            }
        }
    }
}
