/*
 * Delays a call to the service's showLockOverlay by the lock_delay preference and keeps the CPU
 * awake with a partial wake lock while it waits. scheduleLock first cancels any pending lock, then
 * either posts itself to a Handler or runs at once when the delay is zero. cancelLock removes the
 * post and releases the wake lock, and isWakeLockHeld tells the service whether a delayed lock is
 * still pending.
 */
package raldezo.common;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import raldezo.utils.pref.ProviderPrefs;

/**
 * Schedules the locking after the configured lock delay, holding a partial wake lock meanwhile.
 */
final class LockScheduler implements Runnable {

    private final Handler handler;
    private final LockerService service;

    private PowerManager.WakeLock wakeLock;

    LockScheduler(LockerService service) {
        this.service = service;
        // Handler() binds to the looper of the thread that builds this object, so run() executes
        // on that thread.
        this.handler = new Handler();
    }

    final void scheduleLock() {
        cancelLock();

        int delay;
        String lockDelayString = ProviderPrefs.getString(service, "ui", "lock_delay");
        if (lockDelayString == null) {
            delay = 0;
        } else {
            // With three or more fields the value is hours;minutes;seconds, so "0;5;30" gives 330
            // s, or 330000 ms. Otherwise the first field is plain seconds. A non-numeric field
            // throws NumberFormatException.
            String[] parts = lockDelayString.split(";");
            if (parts.length >= 3) {
                int h = Integer.parseInt(parts[0]);
                int m = Integer.parseInt(parts[1]);
                int s = Integer.parseInt(parts[2]);
                delay = h * 60 * 60 + m * 60 + s;
            } else {
                delay = Integer.parseInt(parts[0]);
            }
        }

        if ((delay *= 1000) > 0) {
            wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, service.getPackageName());
            // Without reference counting, one release in cancelLock frees the lock. The timeout
            // given to acquire also frees it once the delay ends.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(delay);

            // Lock once the delay has passed
            handler.postDelayed(this, delay);
        } else {
            run();
        }
    }

    final void cancelLock() {
        handler.removeCallbacks(this);

        if (isWakeLockHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    final boolean isWakeLockHeld() {
        return wakeLock != null && wakeLock.isHeld();
    }

    @Override
    public final void run() {
        service.showLockOverlay();
    }

}
