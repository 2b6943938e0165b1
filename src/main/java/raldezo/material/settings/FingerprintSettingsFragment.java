/*
 * Builds the fingerprint settings screen. It has an entry that opens the system security settings
 * so the user can enrol a finger, an "enable_fingerprint" checkbox that defaults to true, and a
 * "fgp_hide" checkbox that depends on it, followed by a native ad preference. onResume disables
 * the enable checkbox whenever no fingerprint is enrolled, and through the dependency that also
 * disables the hide option.
 */
package raldezo.material.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import raldezo.material.R;
import raldezo.material.preferences.PreferenceUtils;
import raldezo.utils.ToastUtils;
import raldezo.utils.ads.NativeAdPreference;

public final class FingerprintSettingsFragment extends
		BasePreferenceFragment implements Preference.OnPreferenceClickListener {

	@Override
	protected void addPreferences() {
		Activity activity = getActivity();
		PreferenceScreen screen = PreferenceUtils.createScreen(this);

		// fingerprint
		screen.addPreference(PreferenceUtils.inf(new Preference(activity),
				"fgp_add", null, this, R.string.fgp_add));

		// on
		screen.addPreference(PreferenceUtils.inf(new CheckBoxPreference(activity),
				"enable_fingerprint", true, null, R.string.fgp_on));

		// hide
		PreferenceUtils.addPreferenceWithDependency(screen, PreferenceUtils.inf(
				new CheckBoxPreference(activity), "fgp_hide", false, null,
				R.string.fgp_hide), "enable_fingerprint");

		NativeAdPreference.create(screen, R.string.Fa, true);
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.fgp);
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		if ("fgp_add".equals(pref.getKey())) {
			try {
				Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
				// If no activity handles the intent, startActivity throws
				// ActivityNotFoundException, so the hint toast is skipped and only the fallback
				// toast shows.
				startActivity(intent);

				ToastUtils.showToast(getActivity(),
						"Please select Fingerprint to start.");
			} catch (ActivityNotFoundException e) {
				ToastUtils.showToast(getActivity(),
						"Failed to navigate to fingerprint settings, please do it manually.");
			}
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// FingerprintManagerCompat reports no enrolled fingerprints on devices without the
		// hardware, so the checkbox is disabled there as well.
		findPreference("enable_fingerprint").setEnabled(
				android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(getActivity()).hasEnrolledFingerprints());
	}

}
