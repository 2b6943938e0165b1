/*
 * Builds the sound settings page: a master enable_sound checkbox, on by default, then ringtone
 * pickers for the lock, unlock and error sounds, followed by a native ad preference. Each picker
 * depends on enable_sound, so all three are disabled while it is unchecked.
 */
package raldezo.gesture.common.fragments;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import raldezo.gesture.common.R;
import raldezo.material.preferences.MaterialRingtonePreference;
import raldezo.material.preferences.PreferenceUtils;
import raldezo.material.settings.BasePreferenceFragment;
import raldezo.utils.ads.NativeAdPreference;

public final class SoundSettingsFragment extends BasePreferenceFragment {
    @Override
    protected final void addPreferences() {
        Context context = getActivity();
        PreferenceScreen screen = PreferenceUtils.createScreen(this);
        Preference enableSound = PreferenceUtils.inf(
                new CheckBoxPreference(context), "enable_sound", true,
                null, R.string.enable_sound);
        screen.addPreference(enableSound);
        // The lock and unlock pickers take their default URIs from string resources plus a label
        // for the system choice; the error picker gets neither.
        Preference lockSound = MaterialRingtonePreference.create(context, "lock_sound",
                R.string.lock_sound, context.getString(R.string.lock_uri), "System lock sound");
        PreferenceUtils.addPreferenceWithDependency(screen, lockSound, "enable_sound");
        Preference unlockSound = MaterialRingtonePreference.create(context, "unlock_sound",
                R.string.unlock_sound, context.getString(R.string.unlock_uri), "System unlock sound");
        PreferenceUtils.addPreferenceWithDependency(screen, unlockSound, "enable_sound");
        Preference errorSound = MaterialRingtonePreference.create(context,
                "error_sound", R.string.error_sound, null, null);
        PreferenceUtils.addPreferenceWithDependency(screen, errorSound, "enable_sound");

        NativeAdPreference.create(screen, R.string.sa, true);
    }

    @Override
    protected final CharSequence getTitle() {
        return getString(R.string.sound);
    }
}
