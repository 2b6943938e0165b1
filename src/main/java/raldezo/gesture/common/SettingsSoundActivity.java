package raldezo.gesture.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import raldezo.utils.pref.Prefs;

public class SettingsSoundActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName("ui");
        addPreferencesFromResource(R.xml.settings_sound);
    }

    public static boolean isSoundEnabled(Context context) {
        return Prefs.getPrefs(context, "ui")
                .getBoolean("enable_sound", true);
    }

    public static Uri getLockSoundUri(Context context) {
        return SettingsActivity.getLockSoundUri(context);
    }

    public static Uri getUnlockSoundUri(Context context) {
        return SettingsActivity.getUnlockSoundUri(context);
    }

    public static Uri getErrorSoundUri(Context context) {
        return SettingsActivity.getErrorSoundUri(context);
    }
}
