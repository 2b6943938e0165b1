/*
 * Stand-in for the Google Mobile Ads SDK (old play-services-ads API, not served by any registry).
 * It loads no network ad: every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), so the app goes on without ads.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {
    private View iconView;
    private View callToActionView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }
}
