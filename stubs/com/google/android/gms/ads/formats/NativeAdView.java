/*
 * Stand-in for the Google Mobile Ads SDK (old play-services-ads API, not served by any registry).
 * It loads no network ad: every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), so the app goes on without ads.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the views an ad's parts are bound to. */
public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
