/*
 * Drives one interstitial ad through a swappable AdState that the caller advances with tick or
 * retry. The constructor picks the first state: for a valid install, a TimedAdState built from the
 * "ac" asset config once the stored "afe" time has passed, or else a DelayedAdState until that
 * time; otherwise a DelayedAdState that never expires. Listener callbacks update the shared
 * adOpen, leftApp and lastAdLoadedTime fields and forward closes to the current state, which may
 * replace itself through the outer state field.
 */
package raldezo.utils.ads;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import raldezo.utils.R;
import raldezo.utils.io.AssetReader;
import raldezo.utils.pref.Prefs;

public final class InterstitialManager {

	Context context;
	InterstitialAd interstitialAd;
	public AdDismissListener closeListener;
	boolean leftApp;
	long lastAdLoadedTime;
	boolean adOpen;
	/**
	 * Reassigned from inside the state classes, so callers should read it again rather than cache
	 * it.
	 */
	public AdState state;

	public InterstitialManager(Context context) {
		this.context = context;
		if (AdUtils.isValidInstall(context)) {
			loadInterstitial();
			// The "afe" entry holds the end of an ad-free period in epoch milliseconds, written by
			// FrequencyAdState.onClosed.
			long adFreeEndTime = Prefs.getLong2(context, "misc", "afe");
			if (System.currentTimeMillis() > adFreeEndTime) {
				AdConfig config = new AdConfig(context);
				state = new TimedAdState(config.initialCount, config.interval, config.retrySeconds);
			} else {
				state = new DelayedAdState(adFreeEndTime);
			}
		} else {
			// Long.MAX_VALUE means checkDelayElapsed can never switch states, so no ad is ever
			// loaded.
			state = new DelayedAdState(Long.MAX_VALUE);
		}
	}

	/**
	 * Replaces the ad object outright, so isLoaded is false until loadAd is called on the new
	 * instance.
	 */
	final void loadInterstitial() {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(AdUtils.getAdUnitId(context, context.getString(R.string.Ia)));
		interstitialAd.setAdListener(new InterstitialListener());
	}

	public interface AdDismissListener {

		void onAdDismissed();
	}

	public interface AdState {

		/**
		 * @return true if ad is shown, else false
		 */
		boolean tick();

		void retry();

		void onClosed();
	}

	private class FrequencyAdState implements AdState {

		private int counter;
		private final int resetValue;

		FrequencyAdState(int initialCount, int resetValue) {
			this.resetValue = resetValue;
			// Starting below zero makes the first ticks do nothing; with initialCount 4 the
			// counter starts at -4 and the fourth tick reaches 0 and starts a load.
			counter = -initialCount;
		}

		private void loadAd() {
			try {
				interstitialAd.loadAd(AdUtils.createAdRequest());
			} catch (Throwable t) {
				Crashlytics.logException(t);
			}
		}

		@Override
		public final boolean tick() {
			++counter;
			if (counter >= 0) {
				if (canLoad()) {
					loadAd();
				} else if (interstitialAd.isLoaded()) {
					// While the ad is already open, relaunching AdActivity brings it back to the
					// front instead of showing it again.
					if (adOpen) {
						Intent intent = new Intent(context, AdActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return true;
					} else if (System.currentTimeMillis() - lastAdLoadedTime < AlarmManager.INTERVAL_HOUR) {
						interstitialAd.show();
						return true;
					} else {
						loadInterstitial();
						loadAd();
					}
				}
			}
			return false;
		}

		@Override
		public final void retry() {
			++counter;
			if (counter >= 0) {
				if (canLoad()) {
					loadAd();
				}
			}
		}

		@Override
		public void onClosed() {
			// Leaving the app from the ad starts an ad-free period of frequencyHours; with 24 that
			// is now plus 86,400,000 ms, stored and handed to a DelayedAdState.
			if (leftApp) {
				int adFreeHours = new AdConfig(context).frequencyHours;
				long currentTimeMillis = System.currentTimeMillis();
				long adFreeEndTime = currentTimeMillis + adFreeHours * 60 * 60 * 1000;
				Prefs.setLong(context, "misc", "afe", adFreeEndTime);
				state = new DelayedAdState(adFreeEndTime);
			} else {
				// With interval 8 the counter becomes -8, so the eighth tick after the close is
				// the first to try again.
				counter = -resetValue;
			}
		}

		protected boolean canLoad() {
			return !interstitialAd.isLoaded() && !interstitialAd.isLoading();
		}
	}

	private final class TimedAdState extends FrequencyAdState {

		private long nextAllowedTime = 0;
		private final int delaySeconds;

		TimedAdState(int initialCount, int intervalInSeconds, int delaySeconds) {
			super(initialCount, intervalInSeconds);
			this.delaySeconds = delaySeconds;
		}

		@Override
		public void onClosed() {
			// Blocks new loads for delaySeconds after each close; the default 300 gives five
			// minutes.
			nextAllowedTime = System.currentTimeMillis() + delaySeconds * 1000;
			super.onClosed();
		}

		@Override
		protected boolean canLoad() {
			return super.canLoad() && System.currentTimeMillis() >= nextAllowedTime;
		}
	}

	private final class DelayedAdState implements AdState {

		private final long allowedTime;

		DelayedAdState(long allowedTime) {
			this.allowedTime = allowedTime;
		}

		private void checkDelayElapsed() {
			if (System.currentTimeMillis() >= allowedTime) {
				AdConfig config = new AdConfig(context);
				// Resuming with initialCount 0 leaves the counter at 0, so the next tick acts at
				// once, while this tick still returns false.
				state = new TimedAdState(0, config.interval, config.retrySeconds);
			}
		}

		@Override
		public boolean tick() {
			checkDelayElapsed();
			return false;
		}

		@Override
		public void retry() {
			checkDelayElapsed();
		}

		@Override
		public void onClosed() {
		}
	}

	private final class InterstitialListener extends AdListener {

		@Override
		public void onAdClosed() {
			adOpen = false;
			// The current state may replace itself here before the dismiss listener runs.
			state.onClosed();
			if (closeListener != null) closeListener.onAdDismissed();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
		}

		@Override
		public void onAdLeftApplication() {
			leftApp = true;
		}

		@Override
		public void onAdLoaded() {
			lastAdLoadedTime = System.currentTimeMillis();
		}

		@Override
		public void onAdOpened() {
			adOpen = true;
			// Cleared on each open so that only leaving the app during the current showing counts.
			leftApp = false;
		}
	}

	private final class AdConfig {

		int initialCount;
		int interval;
		int frequencyHours;
		int retrySeconds;

		AdConfig(Context context) {
			try {
				// Any missing key falls back to 4, 8, 24 or 300, and the same values are used when
				// the asset can't be read or parsed.
				JSONObject config = new JSONObject(AssetReader.readAssetText(context, "ac"));
				assign(
					config.optInt("d0", 4),
					config.optInt("d", 8),
					config.optInt("f", 24),
					config.optInt("r", 300));
			} catch (IOException | JSONException ignored) {
				assign(4, 8, 24, 300);
			}
		}

		private void assign(int initialCount, int interval, int frequencyHours, int retrySeconds) {
			this.initialCount = initialCount;
			this.interval = interval;
			this.frequencyHours = frequencyHours;
			this.retrySeconds = retrySeconds;
		}
	}
}
