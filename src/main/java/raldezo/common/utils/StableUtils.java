/*
 * Starts LockerService when the "enable_locker" preference is on, at three moments, each with its
 * own reason code: 1 after boot, 2 when the notification listener service is created, and 3 when
 * the screen turns off. The listener service ignores every notification. Its lifecycle is only
 * used to register a screen-off receiver in onCreate and unregister it in onDestroy. The platform
 * delivers ACTION_SCREEN_OFF only to receivers registered at runtime, so a manifest receiver could
 * not catch it.
 */
package raldezo.common.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import raldezo.common.LockerService;
import raldezo.utils.ToastUtils;

/**
 * Starts the locker service on certain system events.
 */
public final class StableUtils {
    /**
     * Class for screen off events monitor.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static class ScreenOffListenerService extends NotificationListenerService {

        /**
         * Holds the runtime receiver from onCreate until onDestroy, so the same instance can be
         * unregistered there.
         */
        private BroadcastReceiver screenOffReceiver;

        @Override
        public void onCreate() {
            super.onCreate();
            // reason 2: listener service created
            if (DeviceUtils.isLockerEnabled(this))
                LockerService.startWithReason(this, 2);
            IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            // The high priority puts this receiver ahead of lower-priority receivers in ordered
            // delivery of the broadcast.
            screenStateFilter.setPriority(999);
            screenOffReceiver = new ScreenOffReceiver();
            registerReceiver(screenOffReceiver, screenStateFilter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            ToastUtils.unregisterReceiver(this, screenOffReceiver);
            // Clearing the field drops the reference after the receiver is unregistered.
            screenOffReceiver = null;
        }

        @Override
        public void onNotificationPosted(StatusBarNotification sbn) {}

        @Override
        public void onNotificationRemoved(StatusBarNotification sbn) {}

        private final class ScreenOffReceiver extends BroadcastReceiver {

            private ScreenOffReceiver() {
            }

            @Override
            public final void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // The filter only admits ACTION_SCREEN_OFF, but the action is checked again before
                // the locker is started.
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // reason 3: screen turned off
                    if (DeviceUtils.isLockerEnabled(context))
                        LockerService.startWithReason(context, 3);
                }
            }
        }
    }

    public static final class BootReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Other actions that reach this receiver are ignored.
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // reason 1: boot completed
                if (DeviceUtils.isLockerEnabled(context))
                    LockerService.startWithReason(context, 1);
            }
        }
    }
}
