/*
 * An activity that stays open until the locker service broadcasts its unlock action, then closes
 * without a transition animation. The receiver is registered in onCreate and unregistered through
 * ToastUtils when that broadcast arrives and again in onDestroy.
 */
package raldezo.gesture.pro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import raldezo.common.LockerService;
import raldezo.utils.ToastUtils;

public class LockerActivityPro extends Activity {

    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);

        receiver = new CloseReceiver();
        registerReceiver(receiver, new IntentFilter(LockerService.getUnlockAction(this)));
    }

    @Override
    protected void onDestroy() {
        ToastUtils.unregisterReceiver(this, receiver);
        super.onDestroy();
    }

    private final class CloseReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked against the unlock action again, even though the filter
            // registered in onCreate matches only that action.
            if (LockerService.getUnlockAction(context).equals(action)) {
                ToastUtils.unregisterReceiver(LockerActivityPro.this, receiver);
                finish();
                // Passing 0 for both the enter and the exit animation removes the closing
                // transition.
                overridePendingTransition(0, 0);
            }
        }
    }
}
