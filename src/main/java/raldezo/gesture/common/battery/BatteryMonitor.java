/*
 * Keeps a BatteryView in step with the device's battery broadcasts. register first reads the
 * current sticky battery-changed intent so the view shows a value at once, then listens for
 * battery-changed and power connect/disconnect broadcasts. Every intent, whether read once or
 * received later, goes through handleBatteryIntent, which writes the charge fraction and charging
 * flag into the view and invalidates it. The receiver is held against the view's context until
 * unregister releases it, so each register needs a matching unregister.
 */
package raldezo.gesture.common.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import raldezo.utils.ToastUtils;

public final class BatteryMonitor {
    public final BatteryView view;
    /**
     * Null until register runs and again after unregister.
     */
    private BroadcastReceiver receiver;

    private final class PowerReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            handleBatteryIntent(intent);
        }
    }

    public BatteryMonitor(BatteryView view) {
        this.view = view;
    }

    public final void register() {
        // Drops any earlier receiver so calling register twice never leaves two listeners
        // attached.
        unregister();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the last sticky battery-changed intent without
        // subscribing, giving an immediate first reading.
        handleBatteryIntent(view.getContext().registerReceiver(null, intentFilter));
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.setPriority(999);
        receiver = new PowerReceiver();
        view.getContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Writes view.percent as level over scale, for example level 80 with scale 100 gives 0.8, and
     * treats charging or full status as charging; intents with a negative level or scale are
     * ignored.
     */
    final void handleBatteryIntent(Intent intent) {
        if (intent != null) {
            float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            if ((level < 0.0f ? 0 : 1) != 0) {
                float scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if ((scale < 0.0f ? 1 : 0) == 0) {
                    float percent = level / scale;
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                    view.percent = percent;
                    view.applyChargingStyle(charging);
                    view.invalidate();
                }
            }
        }
    }

    public final void unregister() {
        ToastUtils.unregisterReceiver(view.getContext(), receiver);
        receiver = null;
    }
}
