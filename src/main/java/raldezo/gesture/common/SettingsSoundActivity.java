package raldezo.gesture.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.prefs.store.PrefsStore;

import raldezo.common.utils.SoundPreference;

public class SettingsSoundActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName("ui");
        addPreferencesFromResource(R.xml.settings_sound);
    }

    public static boolean isSoundEnabled(Context context) {
        return PrefsStore.getPreferences(context, "ui")
                .getBoolean("enable_sound", true);
    }

    public static Uri getLockSoundUri(Context context) {
        final String key = context.getString(R.string.lock_sound_key);
        return SoundPreference.toLockSoundUri(PrefsStore.getPreferences(context, "ui")
                .getString(key, null));
    }

    public static Uri getUnlockSoundUri(Context context) {
        final String key = context.getString(R.string.unlock_sound_key);
        return SoundPreference.toUnlockSoundUri(PrefsStore.getPreferences(context, "ui")
                .getString(key, null));
    }

    public static Uri getErrorSoundUri(Context context) {
        return SoundPreference.toErrorSoundUri(PrefsStore.getPreferences(context, "ui")
                .getString("error_sound", null));
    }
}
