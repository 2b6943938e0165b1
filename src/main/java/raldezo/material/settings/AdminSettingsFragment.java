/*
 * Builds the device-administrator settings screen: a master checkbox keyed "aa", plus a power-menu
 * shortcut entry, an optional lock-timeout picker and an uninstall entry, each added as dependent
 * on "aa". Clicks on "aa", "ph" and "un" come to onPreferenceClick, which switches on the key to
 * request or remove admin rights, create a shortcut, or start uninstalling. onResume sets the
 * checkbox from DevicePolicyManager, so it shows the system's real admin state rather than only
 * the stored value.
 */
package raldezo.material.settings;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Html;

import raldezo.common.utils.AdminUtils;
import raldezo.material.R;
import raldezo.material.preferences.NumberPickerPreference;
import raldezo.material.preferences.PreferenceUtils;

public final class AdminSettingsFragment extends BasePreferenceFragment implements
		Preference.OnPreferenceClickListener {

	/**
	 * A checked box gets the admin_on2 summary and an unchecked one has its summary cleared, so
	 * the text shows only while the box is on.
	 */
	private static void updateSummary(CheckBoxPreference pref) {
		if (pref.isChecked()) {
			pref.setSummary(R.string.admin_on2);
		} else {
			pref.setSummary(null);
		}
	}

	@Override
	protected void addPreferences() {
		Activity activity = getActivity();
		PreferenceScreen screen = PreferenceUtils.createScreen(this);

		// on
		screen.addPreference(PreferenceUtils.inf(new CheckBoxPreference(activity),
				"aa", false, this, R.string.admin_on));

		// power menu
		PreferenceUtils.addPreferenceWithDependency(screen, PreferenceUtils.inf(new Preference(
				activity), "ph", null, this, R.string.admin_home,
				R.string.admin_home2), "aa");

		// time
		if (AdminUtils.supportsMaxTimeToLock()) {
			// The timeout picker is added only where AdminUtils reports max-time-to-lock support,
			// and its stored default is "10".
			NumberPickerPreference timePref = new NumberPickerPreference(
					activity, "5,120,s");
			timePref.footer = Html
					.fromHtml("<small><i>Smaller values may not work for security reason.</i></small>");
			PreferenceUtils.addPreferenceWithDependency(screen, PreferenceUtils.inf(timePref, "it",
					"10", null, R.string.admin_time, R.string.admin_time2),
					"aa");
		}

		// uninstall
		PreferenceUtils.addPreferenceWithDependency(screen,
				PreferenceUtils.inf(new Preference(activity), "un", null, this,
						R.string.admin_uninstall), "aa");
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.admin);
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		String key = pref.getKey();
		if ("aa".equals(key)) {
			CheckBoxPreference cb = (CheckBoxPreference) pref;
			// the box has already toggled: unchecked now means the user turned it off
			if (!cb.isChecked()) {
				cb.setChecked(false);
				Context context = pref.getContext();
				AdminUtils.removeAdmin(context);
			} else {
				Context context = pref.getContext();
				// The box stays checked here even if the user declines the request, until the next
				// onResume sets it again from isAdminActive.
				AdminUtils.requestAdmin(context, new ComponentName(context,
						AdminUtils.AdminReceiver.class));
			}
			updateSummary(cb);
		} else if ("ph".equals(key)) {
			AdminUtils.createShortcut(pref.getContext(), AdminUtils.ShortcutActivity.LOCK_SHORTCUT_ID,
					getString(R.string.admin_power), R.drawable.shortcut_power);
		} else if ("un".equals(key)) {
			Context context = pref.getContext();
			// Android will not uninstall a package while it is an active device admin, so admin is
			// removed before the uninstall intent starts.
			AdminUtils.removeAdmin(context);

			// The "package:" URI with this app's own package name tells the system uninstaller
			// which app to remove.
			Uri packageUri = Uri.parse("package:" + context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
					packageUri);
			context.startActivity(intent);
		}

		// Every click is reported as handled, including keys that match none of the branches.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		CheckBoxPreference pref = (CheckBoxPreference) findPreference("aa");

		Context context = getActivity();
		ComponentName adminComp = new ComponentName(context,
				AdminUtils.AdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);

		// This runs on every resume, so admin changes made outside this screen, for example in
		// system settings, show up here.
		pref.setChecked(dpm.isAdminActive(adminComp));
		updateSummary(pref);
	}

}
