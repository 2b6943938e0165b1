/*
 * Wraps a support fingerprint manager and turns its authentication callbacks into a
 * FingerprintCallback, with an optional fingerprint icon that changes for each result. create
 * returns an instance only when the "enable_fingerprint" preference is on and the availability
 * checks pass; otherwise it returns null. Call attachIcon before startListening, because the
 * callback object shows the icon when it is constructed. startListening opens a session with a
 * fresh cancellation signal, and stopListening cancels it. Every result reaches the callback after
 * a 400 ms delay, so the result icon is visible before the callback runs.
 */
package raldezo.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import raldezo.common.R;
import raldezo.utils.DimensionUtils;
import raldezo.utils.ViewUtils;
import raldezo.utils.pref.Prefs;

/**
 * Wrapper class around the support fingerprint manager.
 */
public final class SecurityManager {

    private final android.support.v4.c.a.a_2 fingerprintManager;

    /**
     * A new signal is made for each startListening call; stopListening sets its flag and never
     * clears it.
     */
    @Nullable
    android.support.v4.os.a_2 cancellationSignal;
    @Nullable ImageView fingerprintIcon;
    /**
     * Receives onResult and onHelp; it is checked for null each time, so it may be set or cleared
     * while a session is running.
     */
    @Nullable public FingerprintCallback callback;

    private SecurityManager(android.support.v4.c.a.a_2 fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
    }
    /**
     * Factory method that create SecurityManager instance.
     */
    @Nullable
    public static SecurityManager create(Context context) {
        // Returns null when the preference is off, when availability throws or fails, or when
        // manager.a() returns false.
        if (Prefs.getBoolean2(context, "ui", "enable_fingerprint", false)) {
            android.support.v4.c.a.a_2 manager = android.support.v4.c.a.a_2.a(context);
            if (isFingerprintAvailable(manager) && manager.a()) {
                return new SecurityManager(manager);
            }
        }

        return null;
    }

    public static boolean isFingerprintAvailable(android.support.v4.c.a.a_2 manager) {
        try {
            // A SecurityException is treated as "not available", so a missing permission makes
            // create return null instead of throwing.
            return android.support.v4.c.a.a_2.b_3.b(manager.a);
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Start listening to fingerprint events.
     */
    public final void startListening() {
        cancellationSignal = new android.support.v4.os.a_2();
        // Building the callback here shows the icon, if attachIcon already created one.
        android.support.v4.c.a.a_2.b_3.a(fingerprintManager.a, cancellationSignal, new FingerprintAuthCallback());
    }

    public final void attachIcon(RelativeLayout container) {
        Context context = container.getContext();
        // When "fgp_hide" is set, no icon is made, fingerprintIcon stays null, and the delayed
        // callbacks use a main-looper Handler instead.
        if (!Prefs.getBoolean2(context, "ui", "fgp_hide", false)) {
            // The icon is 32dp square with a bottom margin of half that; at a density of 2.0 that
            // is 64 px with a 32 px margin.
            int size = (int)DimensionUtils.dpToPx(context, 32.0F);
            RelativeLayout.LayoutParams fingerpintIconParams = new RelativeLayout.LayoutParams(size, size);
            fingerpintIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fingerpintIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            //noinspection ConstantConditions
            fingerpintIconParams.bottomMargin = size / 2;

            container.addView(fingerprintIcon = new ImageView(context), fingerpintIconParams);
        }
    }

    /**
     * Stop listening to fingerprint events.
     */
    public final void stopListening() {
        // Does nothing if no session was started or the signal already reports cancelled.
        if (cancellationSignal != null && !cancellationSignal.a()) {
            android.support.v4.os.a_2 signal = cancellationSignal;
            Object platformSignal;
            // The flag is checked and set under the signal's lock, so only one caller goes on to
            // cancel. c stays true while the platform signal is being cancelled.
            synchronized (signal) {
                if (signal.a) {
                    return;
                }
                signal.a = true;
                signal.c = true;
                platformSignal = signal.b;
            }
            try {
                if (platformSignal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((CancellationSignal) platformSignal).cancel();
                }
            } finally {
                // In the finally block c is cleared and waiting threads are woken, even if the
                // platform cancel throws.
                synchronized (signal) {
                    signal.c = false;
                    signal.notifyAll();
                }
            }
        }
    }

    public final void removeIcon() {
        // Clearing the field makes later callbacks fall back to the main-looper Handler instead of
        // touching a detached view.
        ViewUtils.removeFromParent(fingerprintIcon);
        fingerprintIcon = null;
    }

    /**
     * Fingerprint authentication callback implementation.
     */
    private final class FingerprintAuthCallback extends android.support.v4.c.a.a_2.b {

        private FingerprintAuthCallback() {
            if (fingerprintIcon != null) {
                fingerprintIcon.setVisibility(View.VISIBLE);
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
            }
        }

        /**
         * Shows resId at once, then runs the follow-up 400 ms later. Without an icon the same
         * delay is kept on the main looper, so callbacks still run on the UI thread.
         */
        private void updateIconDelayed(@DrawableRes final int resId, Runnable callback) {
            if (fingerprintIcon != null) {
                fingerprintIcon.setImageResource(resId);
                fingerprintIcon.postDelayed(callback, 400L);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(callback, 400L);
            }
        }

        @Override
        public final void a() {
            // Success reports onResult(true) after the success icon has been shown for 400 ms.
            updateIconDelayed(R.drawable.ic_fingerprint_success, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            });
        }

        @Override
        public final void a(final int errMsgId, final CharSequence errString) {
            // error 5: operation canceled
            if (!cancellationSignal.a() && errMsgId != 5) {
                // Errors that come after stopListening, and error code 5, are dropped so that a
                // cancel does not produce an error. Other errors hide the icon and are passed to
                // onHelp, not to onResult.
                updateIconDelayed(R.drawable.ic_fingerprint_error, new Runnable() {
                    @Override
                    public void run() {
                        if (fingerprintIcon != null) {
                            fingerprintIcon.setVisibility(View.GONE);
                        }
                        if (callback != null) {
                            callback.onHelp(errString);
                        }
                    }
                });
            }
        }


        @Override
        public final void a(final CharSequence helpString) {
            // Shows the error icon, then restores the normal fingerprint icon and passes the help
            // text on; the session keeps listening.
            updateIconDelayed(R.drawable.ic_fingerprint_error, new Runnable() {
                @Override
                public void run() {
                    if (fingerprintIcon != null) {
                        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
                    }
                    if (callback != null) {
                        callback.onHelp(helpString);
                    }
                }
            });
        }


        @Override
        public final void b() {
            // A failed attempt, unlike an error, is reported as onResult(false) after the icon is
            // reset.
            updateIconDelayed(R.drawable.ic_fingerprint_error, new Runnable() {
                @Override
                public void run() {
                    if (fingerprintIcon != null) {
                        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        }
    }

    /**
     * Callback interface.
     */
    public interface FingerprintCallback {
        /**
         * Receives error and help text, which the UI can show.
         */
        void onHelp(CharSequence helpStr);
        /**
         * true only after a successful authentication; false for each failed attempt.
         */
        void onResult(boolean success);
    }
}
