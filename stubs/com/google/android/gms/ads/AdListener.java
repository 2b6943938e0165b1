/*
 * Stand-in for the Google Mobile Ads SDK (old play-services-ads API, not served by any registry).
 * It loads no network ad: every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), so the app goes on without ads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    /** Reports, on the main thread, that no ad could be had. */
    static void postNoFill(final AdListener listener) {
        if (listener == null) return;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
