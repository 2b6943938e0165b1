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
import raldezo.material.AppResources.DrawableRes;
import raldezo.material.AppResources.StringRes;
import raldezo.material.preferences.NumberPickerPreference;
import raldezo.material.preferences.PreferenceUtils;

public final class AdminSettingsFragment extends BasePreferenceFragment implements
		Preference.OnPreferenceClickListener {

	private static void updateSummary(CheckBoxPreference pref) {
		if (pref.isChecked()) {
			pref.setSummary(StringRes.admin_on2);
		} else {
			pref.setSummary(null);
		}
	}

	@Override
	protected void addPreferences() {
		Activity activity = getActivity();
		PreferenceScreen screen = PreferenceUtils.createScreen(this);

		// on
		screen.addPreference(PreferenceUtils.initPreference(new CheckBoxPreference(activity),
				"aa", false, this, StringRes.admin_on));

		// power menu
		PreferenceUtils.addPreferenceWithDependency(screen, PreferenceUtils.initPreference(new Preference(
				activity), "ph", null, this, StringRes.admin_home,
				StringRes.admin_home2), "aa");

		// time
		if (AdminUtils.isTimeOptionAllowed()) {
			NumberPickerPreference timePref = new NumberPickerPreference(
					activity, "5,120,s");
			timePref.footer = Html
					.fromHtml("<small><i>Smaller values may not work for security reason.</i></small>");
			PreferenceUtils.addPreferenceWithDependency(screen, PreferenceUtils.initPreference(timePref, "it",
					"10", null, StringRes.admin_time, StringRes.admin_time2),
					"aa");
		}

		// uninstall
		PreferenceUtils.addPreferenceWithDependency(screen,
				PreferenceUtils.initPreference(new Preference(activity), "un", null, this,
						StringRes.admin_uninstall), "aa");
	}

	@Override
	protected CharSequence getTitle() {
		return getString(StringRes.admin);
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		String key = pref.getKey();
		if ("aa".equals(key)) {
			CheckBoxPreference cb = (CheckBoxPreference) pref;
			if (cb.isChecked()) {
				cb.setChecked(false);
				Context context = pref.getContext();
				ComponentName adminComp = new ComponentName(context,
						AdminUtils.AdminReceiver.class);
				AdminUtils.removeAdmin(context, adminComp);
			} else {
				AdminUtils.prepareAdmin(pref.getContext());
			}
			updateSummary(cb);
		} else if ("ph".equals(key)) {
			AdminUtils.createShortcut(pref.getContext(), AdminUtils.ShortcutActivity.POWER,
					getString(StringRes.admin_power), DrawableRes.shortcut_power);
		} else if ("un".equals(key)) {
			Context context = pref.getContext();
			AdminUtils.prepareAdmin(context);

			Uri packageUri = Uri.parse("package:" + context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
					packageUri);
			context.startActivity(intent);
		}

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

		pref.setChecked(dpm.isAdminActive(adminComp));
		updateSummary(pref);
	}

}
