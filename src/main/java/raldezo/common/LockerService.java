/*
 * Runs a background service that shows the app's lock overlay when the screen turns off, either at
 * once or after lock_delay through LockScheduler, and removes it while a phone call or alarm is
 * active. One broadcast receiver and a call-state listener set bits in lockFlags and call
 * applyLockState, which unlocks on an interruption and relocks once both bits clear. The locked
 * flag decides whether screen-off shows the overlay again and whether intruder-photo notifications
 * wait until unlock. The stock keyguard is disabled while the service lives and restored in
 * onDestroy, which restarts the service while enable_locker stays true.
 */
package raldezo.common;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

import raldezo.common.intruder.IntruderCapture;
import raldezo.common.intruder.IntruderNotifier;
import raldezo.common.intruder.IntruderStorage;
import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.NotificationUtils;
import raldezo.utils.ToastUtils;
import raldezo.utils.pref.Prefs;
import raldezo.utils.pref.ProviderPrefs;

public final class LockerService extends Service {
    private BroadcastReceiver receiver;

    /**
     * Bit 0 is set while a call rings or is off-hook, and bit 1 while an alarm is alerting.
     * Locking only proceeds when the whole value is 0.
     */
    private int lockFlags;
    /**
     * Set by showLockOverlay. Cleared only by handleIntruderPhoto, which runs on an interruption
     * or on start reason 12.
     */
    private boolean locked;

    private KeyguardManager.KeyguardLock keyguardLock;

    private LockScheduler lockScheduler;

    private PhoneStateListener callStateListener;

    /**
     * True only until the first onStartCommand after onCreate, so start reasons 1, 2 and 3 act
     * only on a freshly created service.
     */
    private boolean starting;

    /**
     * Sets or clears bit i. For example, setFlag(1, true) on 0b01 gives 0b11, and setFlag(0,
     * false) then gives 0b10.
     */
    private void setFlag(int i, boolean set) {
        if (set) {
            lockFlags |= (1 << i);
        } else {
            lockFlags &= ~(1 << i);
        }
    }

    public static void sendUnlock(Context context, int reason) {
        Intent intent = new Intent(getUnlockAction(context));
        intent.putExtra("extra.UNLOCK_REASON", reason);

        context.sendBroadcast(intent);
    }

    /**
     * A null reason leaves the extra out, and onStartCommand then reads it as -1, which matches no
     * branch.
     */
    public static void startWithReason(Context context, Integer reason) {
        Intent service = new Intent(context, LockerService.class);

        if (reason != null) {
            service.putExtra("extra.START_REASON", reason.intValue());
        }
        context.startService(service);
    }

    /**
     * The four suffixes are what isAlarmAlertAction and isAlarmDoneAction test for, whatever the
     * prefix.
     */
    private static void addAlarmActions(IntentFilter intentFilter, String action) {
        intentFilter.addAction(action + ".ALARM_ALERT");
        intentFilter.addAction(action + ".ALARM_DONE");
        intentFilter.addAction(action + ".ALARM_DISMISS");
        intentFilter.addAction(action + ".ALARM_SNOOZE");
    }

    public static boolean isScreenOn(Context context) {
        //noinspection deprecation
        return ((PowerManager) context.getSystemService(POWER_SERVICE)).isScreenOn();
    }

    public static String getStopAction(Context context) {
        return context.getPackageName() + ".action.STOP";
    }

    public static String getLockAction(Context context) {
        return context.getPackageName() + ".action.LOCK";
    }

    public static String getUnlockAction(Context context) {
        return context.getPackageName() + ".action.UNLOCK";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        starting = true;

        // A single filter covers screen, user-present, alarm-clock and intruder-capture
        // broadcasts. ScreenReceiver tells them apart by action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        addAlarmActions(intentFilter, "com.android.deskclock");
        addAlarmActions(intentFilter, "com.android.alarmclock");

        // Vendor alarm actions are added only on the matching manufacturer. Any other manufacturer
        // falls through and adds none.
        switch (Build.MANUFACTURER.toLowerCase(Locale.US)) {
            case "samsung":
                intentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
                intentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT");
                break;

            case "lge":
                // This action has no ALARM_ALERT suffix, so isAlarmAlertAction matches it by exact
                // name.
                intentFilter.addAction("com.lge.clock.alarmclock");

                intentFilter.addAction("com.lge.clock.alarmalert.snoozebutton");
                intentFilter.addAction("com.lge.clock.alarmalert.stopbutton");
                break;

            case "motorola":
                addAlarmActions(intentFilter, "com.motorola.blur.alarmclock");
                break;

            case "htc":
                addAlarmActions(intentFilter, "com.htc.android.worldclock");
                addAlarmActions(intentFilter, "com.htc.android");
                break;

            case "sony":
                addAlarmActions(intentFilter, "com.sonyericsson.alarm");
                break;

            case "zte":
                addAlarmActions(intentFilter, "zte.com.cn.alarmclock");
                break;
        }

        addAlarmActions(intentFilter, "com.mobitobi.android.gentlealarm");
        addAlarmActions(intentFilter, "com.urbandroid.sleep.alarmclock");
        addAlarmActions(intentFilter, "com.splunchy.android.alarmclock");
        addAlarmActions(intentFilter, "ch.bitspin.timely");

        // Intruder capture related
        intentFilter.addAction(IntruderCapture.getCapturedAction(this));
        intentFilter.addAction(IntruderCapture.getDeleteAction(this));

        // Priority 999 places this receiver ahead of lower-priority receivers when a broadcast is
        // delivered in order.
        intentFilter.setPriority(999);

        receiver = new ScreenReceiver();
        registerReceiver(receiver, intentFilter);

        // A call already in progress when the service is created sets bit 0 before the listener
        // reports any change.
        if (getTelephonyManager().getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            setFlag(0, true);
        }

        // DeviceUtils.disableAutoStart is called only when nothing blocks locking. The screen-off
        // branch and applyLockState call enableAutoStart in the opposite cases.
        if (lockFlags == 0) {
            DeviceUtils.disableAutoStart(this);
        }

        // The listener is kept in a field so onDestroy can unregister the same instance.
        getTelephonyManager().listen(callStateListener = new CallStateListener(),
                PhoneStateListener.LISTEN_CALL_STATE);

        lockScheduler = new LockScheduler(this);

        // Skipped if the keyguard is in restricted input mode at creation. USER_PRESENT then tries
        // again.
        disableStockKeyguard();

        // Below API 18 the service runs in the foreground, with a notification that opens the
        // app's launch activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(51202, NotificationUtils.buildNotification(this,
                    getString(R.string.app_name) + " is running", null,
                    PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0)));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        restoreStockKeyguard();

        if (callStateListener != null) {
            getTelephonyManager().listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }

        ToastUtils.unregisterReceiver(this, receiver);
        receiver = null;

        // While the enable_locker preference is true, the service restarts itself with no start
        // reason.
        if (ProviderPrefs.getBoolean(getApplicationContext(), "ui", "enable_locker")) {
            // Uh oh we weren't supposed to be stopped, restart!
            startWithReason(getApplicationContext(), null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it recreates a START_STICKY service after its process
        // was killed. The overlay then shows only if nothing blocks it and the screen is off.
        if (intent == null) {
            if (lockFlags == 0 && !isScreenOn(this)) {
                showLockOverlay();
            }
            starting = false;
            return START_STICKY;
        }

        // Reasons 1 and 2 lock and reason 3 schedules a delayed lock, but only on the first start
        // after onCreate. Reason 11, used by startLock, locks every time. All of these need
        // lockFlags == 0, while reason 12 is handled regardless.
        int reason = intent.getIntExtra("extra.START_REASON", -1);

        if (lockFlags == 0) {
            if ((reason == 1 && starting) || (reason == 2 && starting) || reason == 11) {
                showLockOverlay();
            } else if (reason == 3 && starting) {
                lockScheduler.scheduleLock();
            }
        }

        if (reason == 12) {
            handleIntruderPhoto();
        }

        starting = false;
        return START_STICKY;
    }

    /**
     * onDestroy restarts the service if enable_locker is still set, so this call alone does not
     * keep it stopped.
     */
    public static void stopAndSendStop(Context context) {
        context.stopService(new Intent(context, LockerService.class));
        context.sendBroadcast(new Intent(getStopAction(context)));
    }

    public static void startLock(Context context) {
        startWithReason(context, 11);
    }

    // Shows the intruder notification that was saved while locked
    private void handleIntruderPhoto() {
        // Clearing locked here makes this the unlock step as well. The saved path is removed
        // before notifying, so each capture is shown at most once.
        locked = false;
        if (lockFlags == 0) {
            String path = Prefs.getString(this, "misc", "ifn", null);
            if (path != null) {
                Prefs.remove(this, "misc", "ifn");

                IntruderNotifier.showCapturedNotification(this, path);
            }
        }
    }

    /**
     * locked is set after the overlay starts, so the next screen-off shows the overlay again
     * instead of scheduling another delay.
     */
    final void showLockOverlay() {
        startService(new Intent(this, LockerOverlayService.class));
        sendBroadcast(new Intent(getLockAction(this)));
        locked = true;
    }

    /**
     * Disables the stock keyguard unless the device is currently in restricted input mode.
     */
    private void disableStockKeyguard() {
        // A non-null keyguardLock means this service already holds a keyguard lock, so a repeat
        // call does nothing.
        if (keyguardLock == null) {
            final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                keyguardLock = keyguardManager.newKeyguardLock(getPackageName());
                try {
                    keyguardLock.disableKeyguard();
                } catch (SecurityException e) {
                    ToastUtils.showToast(this, "Failed to disable the stock lock screen. " +
                            "This app may not work on this phone.");
                }
            }
        }
    }

    /**
     * Re-enables the keyguard and drops the lock, so the next disableStockKeyguard call creates a
     * new one.
     */
    private void restoreStockKeyguard() {
        if (keyguardLock != null) {
            try {
                keyguardLock.reenableKeyguard();
            } catch (SecurityException ignored) {}

            keyguardLock = null;
        }
    }

    /**
     * With interrupted true (a call or alarm began), it cancels any pending delayed lock, stops
     * the overlay, broadcasts unlock with reason 1 and clears locked. With interrupted false,
     * locking resumes once both flags are clear and a misc/au preference exists.
     */
    private static void applyLockState(LockerService service, boolean interrupted) {
        if (interrupted) {
            // This must run before cancelLock, because cancelLock releases the wake lock that
            // isWakeLockHeld checks.
            if (service.locked || service.lockScheduler.isWakeLockHeld()) {
                DeviceUtils.enableAutoStart(service);
            }

            service.lockScheduler.cancelLock();
            service.stopService(new Intent(service, LockerOverlayService.class));
            sendUnlock(service, 1);

            service.handleIntruderPhoto();
        } else if (service.lockFlags == 0 && Prefs.contains(service, "misc", "au")) {
            DeviceUtils.disableAutoStart(service);

            // The optional fourth lock_delay field decides between delayed and immediate locking
            String lockDelayString = ProviderPrefs.getString(service, "ui", "lock_delay");
            boolean grace = false;
            if (lockDelayString != null) {
                String[] parts = lockDelayString.split(";");
                // Boolean.parseBoolean is true only for "true" in any case, so "0;0;30;true" gives
                // a 30 s delayed lock, while "0;0;30" locks at once.
                if (parts.length >= 4) {
                    grace = Boolean.parseBoolean(parts[3]);
                }
            }

            if (grace) {
                service.lockScheduler.scheduleLock();
            } else {
                service.showLockOverlay();
            }
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    /**
     * OFFHOOK and RINGING both set bit 0 and interrupt the lock. IDLE clears bit 0 and may lock
     * again. Any other state is ignored.
     */
    private final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    setFlag(0, true);
                    applyLockState(LockerService.this, true);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    setFlag(0, false);
                    applyLockState(LockerService.this, false);
                    break;
            }
        }
    }

    private final class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // When unlocked and not blocked, screen-off starts the delay. When locked, it
                // shows the overlay again. When blocked by a call or alarm, it calls
                // DeviceUtils.enableAutoStart.
                if (lockFlags == 0 && !locked) {
                    lockScheduler.scheduleLock();
                } else if (locked) {
                    showLockOverlay();
                } else {
                    DeviceUtils.enableAutoStart(context);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Just cancel the pending scheduled lock
                lockScheduler.cancelLock();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Dropping and re-taking the keyguard lock makes disableStockKeyguard run again
                // after every user unlock, including when it was skipped at creation.
                restoreStockKeyguard();
                disableStockKeyguard();
            } else if (isAlarmAlertAction(action)) {
                // Alarm broadcasts toggle bit 1 the same way the call listener toggles bit 0.
                setFlag(1, true);
                applyLockState(LockerService.this, true);
            } else if (isAlarmDoneAction(action)) {
                setFlag(1, false);
                applyLockState(LockerService.this, false);
            } else if (IntruderCapture.getCapturedAction(context).equals(action)) {
                // While locked, the path is saved under misc/ifn for handleIntruderPhoto to show
                // after unlock. Otherwise the notification shows now and any saved path is
                // dropped.
                if (locked) {
                    Prefs.setString(context, "misc", "ifn", intent.getStringExtra("path"));
                } else {
                    Prefs.remove(context, "misc", "ifn");
                    IntruderNotifier.showCapturedNotification(context, intent.getStringExtra("path"));
                }
            } else if (IntruderCapture.getDeleteAction(context).equals(action)) {
                // Only a photo of the intruder folder is deleted: a file directly in it, or a document of its tree.
                String path = intent.getStringExtra("path");
                String folder = IntruderCapture.getSavePath(context);
                // Paths containing "/." are skipped, which rules out hidden names and "/../"
                // segments. An absolute path must sit directly in the folder, so with folder /a/b,
                // /a/b/p.jpg is deleted but /a/b/c/p.jpg is not.
                if (path == null || path.contains("/.")) {
                    // not a photo of the folder
                } else if (path.startsWith("/")) {
                    if (new File(folder).equals(new File(path).getParentFile()))
                        new File(path).delete();
                } else if (path.startsWith(folder + "/document/")) {
                    IntruderStorage.deleteDocument(context, path);
                }

                // The notification is cancelled whether or not anything was deleted.
                IntruderNotifier.cancelNotification(context);
            }
        }
    }

    private static boolean isAlarmAlertAction(String action) {
        return action.endsWith("ALARM_ALERT")
                || action.equals("com.lge.clock.alarmclock");
    }

    private static boolean isAlarmDoneAction(String action) {
        // Besides the three generic suffixes, three vendor actions that lack them count as done.
        return action.endsWith("ALARM_DONE") || action.endsWith("ALARM_DISMISS") || action.endsWith("ALARM_SNOOZE")
                || action.equals("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT")
                || action.equals("com.lge.clock.alarmalert.snoozebutton")
                || action.equals("com.lge.clock.alarmalert.stopbutton");
    }
}
