/*
 * Shows one native ad inside a settings-screen row. create adds it to a group only for a valid
 * install and starts loading the ad unit for a key; when the ad arrives or the row is bound,
 * renderAd inflates an app-install or content layout, fills its views and puts it in the row's
 * native_ad_root frame. The bound row is held weakly and tagged with this preference, so a row now
 * bound to another preference is left alone. setAdsEnabled can pause rendering and redraws when
 * turned back on.
 */
package raldezo.utils.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.lang.ref.WeakReference;

import raldezo.utils.R;
import raldezo.utils.ViewUtils;

public final class NativeAdPreference extends Preference {

	private String adKey;
	private NativeAd nativeAd;
	/**
	 * Held weakly so the preference does not keep a discarded row view alive.
	 */
	private WeakReference<View> boundView;
	private boolean showDivider = true;
	private boolean adsEnabled = true;

	/**
	 * Attributes are read with a null attribute set, so only theme values apply; if naId is set
	 * there, its load wins and create's later loadAd call is ignored, while create's divider flag
	 * overrides the one read here.
	 */
	private NativeAdPreference(Context context) {
		super(context, null);
		setLayoutResource(R.layout.native_ad_pref);
		setSelectable(false);
		TypedArray array = context.obtainStyledAttributes(null, R.styleable.NativeAdPreference);
		loadAd(array.getString(R.styleable.NativeAdPreference_naId));
		showDivider = array.getBoolean(R.styleable.NativeAdPreference_showInitialDivider, true);
		array.recycle();
	}

	/**
	 * Returns null and adds nothing when AdUtils.isValidInstall is false, so callers must handle
	 * null.
	 */
	public static NativeAdPreference create(PreferenceGroup preferenceGroup, int adKeyResId, boolean showInitialDivider) {
		String adKey = preferenceGroup.getContext().getString(adKeyResId);
		NativeAdPreference result = null;
		if (AdUtils.isValidInstall(preferenceGroup.getContext())) {
			result = new NativeAdPreference(preferenceGroup.getContext());
			result.loadAd(adKey);
			result.showDivider = showInitialDivider;
			preferenceGroup.addPreference(result);
		}
		return result;
	}

	private void renderAd() {
		try {

			if (adsEnabled && nativeAd != null && boundView != null) {
				View view = boundView.get();
				if (view != null) {
					// The tag check skips rows that were rebound to another preference since this
					// one bound them.
					if (view.getTag() == this) {

						View adContent;
						if (nativeAd instanceof NativeAppInstallAd) {
							adContent = View.inflate(getContext(), R.layout.native_ad_app_install, null);
							NativeAppInstallAd adData = (NativeAppInstallAd)nativeAd;
							NativeAppInstallAdView adView = (NativeAppInstallAdView)adContent;
							adView.setHeadlineView(adView.findViewById(R.id.headline));
							adView.setBodyView(adView.findViewById(R.id.body));
							adView.setIconView(adView.findViewById(R.id.icon));
							adView.setCallToActionView(adView.findViewById(R.id.call_to_action));

							bindText(adView.getHeadlineView(), adData.getHeadline());
							bindText(adView.getBodyView(), adData.getBody());

							View v = adView.getIconView();
							NativeAd.Image icon = adData.getIcon();
							// A missing icon clears the image rather than leaving an old drawable.
							if (v != null) ((ImageView)v).setImageDrawable(icon != null ? icon.getDrawable() : null);

							bindText(adView.getCallToActionView(), adData.getCallToAction());
							adView.setNativeAd(adData);
							attachAttribution(adView);
						} else { // assume content ad
							// Any ad that is not an app-install ad is cast to NativeContentAd
							// here.
							adContent = View.inflate(getContext(), R.layout.native_ad_content, null);
							NativeContentAd adData = (NativeContentAd)nativeAd;
							NativeContentAdView adView = (NativeContentAdView)adContent;
							adView.setHeadlineView(adView.findViewById(R.id.headline));
							adView.setBodyView(adView.findViewById(R.id.body));

							bindText(adView.getHeadlineView(), adData.getHeadline());
							bindText(adView.getBodyView(), adData.getBody());
							adView.setNativeAd(adData);
							attachAttribution(adView);
						}

						// Clearing first makes each re-render replace earlier content rather than
						// stack under it.
						FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.native_ad_root);
						frameLayout.removeAllViews();
						frameLayout.addView(adContent);
					}
				}
			}
		} catch (Exception ex) {
			// Errors are logged and never reach the caller, including the ad loader's callbacks.
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
	}

	private static void bindText(View view, CharSequence text) {
		if (view != null) {
			((TextView)view).setText(text);
		}
	}

	private static void attachAttribution(NativeAdView view) {
		ViewUtils.inflateView(view.getContext(), R.layout.native_ad_attribution, view);
	}

	private void loadAd(String adKey) {
		// Only the first call with a non-null key starts a load; a null key leaves the field open
		// for a later call.
		if (this.adKey == null) {
			this.adKey = adKey;
			if (this.adKey != null) {
				// One listener serves both ad formats and the general ad events; each loaded ad
				// replaces nativeAd and re-renders.
				NativeAdLoadListener callback = new NativeAdLoadListener() {

					@Override
					public void onContentAdLoaded(NativeContentAd ad) {
						nativeAd = ad;
						renderAd();
					}

					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
						nativeAd = ad;
						renderAd();
					}
				};
				Context context = getContext();
				AdLoader.Builder builder = new AdLoader.Builder(context, AdUtils.getAdUnitId(context, adKey));
				builder.forAppInstallAd(callback);
				builder.forContentAd(callback);
				builder.withAdListener(callback);
				// Video ads start muted.
				VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
				NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
				builder.withNativeAdOptions(nativeAdOptions);
				AdLoader adLoader = builder.build();
				adLoader.loadAd(AdUtils.createAdRequest());
			}
		}
	}

	@Override
	protected final void onBindView(View view) {
		super.onBindView(view);

		// Removing the divider from the row view hides it for this binding.
		if (!showDivider) ViewUtils.removeFromParent(view.findViewById(R.id.divider));

		// Tagging before renderAd lets the tag check inside it pass for this row.
		view.setTag(this);
		boundView = new WeakReference<View>(view);
		renderAd();
	}

	/**
	 * Disabling only stops later renders and leaves shown content in place; enabling after a
	 * disable renders right away.
	 */
	public final void setAdsEnabled(boolean adsEnabled) {
		if (!adsEnabled) {
			this.adsEnabled = false;
		} else if (!this.adsEnabled) {
			this.adsEnabled = true;
			renderAd();
		}
	}

	/**
	 * Empty format callbacks let the anonymous subclass in loadAd override only what it needs.
	 */
	private static class NativeAdLoadListener extends AdListener implements NativeContentAd.OnContentAdLoadedListener, NativeAppInstallAd.OnAppInstallAdLoadedListener {

		@Override
		public void onContentAdLoaded(NativeContentAd nativeContentAd) {
		}

		@Override
		public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
		}
	}

}
