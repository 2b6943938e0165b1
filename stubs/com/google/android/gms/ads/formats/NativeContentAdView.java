/*
 * Stand-in for the Google Mobile Ads SDK (old play-services-ads API, not served by any registry).
 * It loads no network ad: every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), so the app goes on without ads.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
