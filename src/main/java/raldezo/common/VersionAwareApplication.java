/*
 * Starts Crashlytics, then compares the installed versionCode with the one stored under misc/av. A
 * higher code gets stored, and onVersionUpgrade runs only if an earlier code existed, so a first
 * install (stored -1) just records its code. Any exception is logged to Crashlytics instead of
 * propagating.
 */
package raldezo.common;

import android.app.Application;

import raldezo.utils.pref.Prefs;

public abstract class VersionAwareApplication extends Application {
    public abstract void onVersionUpgrade(int prevVersionCode);

    @Override
    public void onCreate() {
        super.onCreate();
        com.crashlytics.android.Crashlytics.start(this);

        int currentVersionCode;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            int previousVersionCode = Prefs.getInt(this, "misc", "av", -1);
            if (currentVersionCode > previousVersionCode) {
                if (previousVersionCode >= 0) {
                    onVersionUpgrade(previousVersionCode);
                }

                Prefs.setInt(this, "misc", "av", currentVersionCode);
            }
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }
}
