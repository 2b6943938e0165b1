/*
 * Stand-in for the Google Mobile Ads SDK (old play-services-ads API, not served by any registry).
 * It loads no network ad: every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), so the app goes on without ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.postNoFill(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
