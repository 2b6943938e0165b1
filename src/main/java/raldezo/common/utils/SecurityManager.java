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
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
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

    private final FingerprintManagerCompat fingerprintManager;

    /**
     * A new signal is made for each startListening call; stopListening sets its flag and never
     * clears it.
     */
    @Nullable
    CancellationSignal cancellationSignal;
    @Nullable ImageView fingerprintIcon;
    /**
     * Receives onResult and onHelp; it is checked for null each time, so it may be set or cleared
     * while a session is running.
     */
    @Nullable public FingerprintCallback callback;

    private SecurityManager(FingerprintManagerCompat fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
    }
    /**
     * Factory method that create SecurityManager instance.
     */
    @Nullable
    public static SecurityManager create(Context context) {
        // Returns null when the preference is off, when availability throws or fails, or when
        // no fingerprint is enrolled. The default matches the settings screen's.
        if (Prefs.getBoolean(context, "ui", "enable_fingerprint", true)) {
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
            if (isFingerprintAvailable(manager) && manager.hasEnrolledFingerprints()) {
                return new SecurityManager(manager);
            }
        }

        return null;
    }

    public static boolean isFingerprintAvailable(FingerprintManagerCompat manager) {
        try {
            // A SecurityException is treated as "not available", so a missing permission makes
            // create return null instead of throwing.
            return manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Start listening to fingerprint events.
     */
    public final void startListening() {
        cancellationSignal = new CancellationSignal();
        // Building the callback here shows the icon, if attachIcon already created one.
        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintAuthCallback(), null);
    }

    public final void attachIcon(RelativeLayout container) {
        Context context = container.getContext();
        // When "fgp_hide" is set, no icon is made, fingerprintIcon stays null, and the delayed
        // callbacks use a main-looper Handler instead.
        if (!Prefs.getBoolean(context, "ui", "fgp_hide", false)) {
            // The icon is 32dp square with a bottom margin of half that; at a density of 2.0 that
            // is 64 px with a 32 px margin.
            int size = (int)DimensionUtils.dpToPx(context, 32.0F);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, size);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            //noinspection ConstantConditions
            iconParams.bottomMargin = size / 2;

            container.addView(fingerprintIcon = new ImageView(context), iconParams);
        }
    }

    /**
     * Stop listening to fingerprint events.
     */
    public final void stopListening() {
        // Does nothing if no session was started or the signal already reports cancelled.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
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
    private final class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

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
        public final void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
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
        public final void onAuthenticationError(final int errMsgId, final CharSequence errString) {
            if (!cancellationSignal.isCanceled() && errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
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
        public final void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {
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
        public final void onAuthenticationFailed() {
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
