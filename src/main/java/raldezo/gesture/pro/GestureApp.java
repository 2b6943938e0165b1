/*
 * Application subclass whose upgrade hook runs ordered migrations, each gated by a version-code
 * threshold, so an install several versions behind runs every applicable step in sequence.
 */
package raldezo.gesture.pro;

import com.lib.prefs.Prefs;

import java.io.File;

import raldezo.common.BaseApp;
import raldezo.gesture.common.MainActivity;
import raldezo.material.config.MaterialConfig;

public class GestureApp extends BaseApp
{
    // Migrates stored data when upgrading from an older version code
    @Override protected final void onUpgrade(final int fromVersion)
    {
        if (fromVersion < 60901)
        {
            File settingDir = new File(getApplicationInfo().dataDir, "shared_prefs");
            File settingFile = new File(settingDir, getPackageName()+"_preferences.xml");
            // Only when the default preferences file exists are its values cleared, then the file
            // and its backup deleted.
            if (settingFile.exists())
            {
                Prefs.getPrefs(this, null).edit().clear().commit();
                settingFile.delete();
                new File(settingDir, getPackageName()+"_preferences.bak").delete();
            }
        }
        if (fromVersion < 70203)
            MainActivity.migrateSettingsV70203(this);
        // Not gated by fromVersion, so this check runs on every upgrade.
        if (MaterialConfig.load(this)==null)
            Prefs.removeKey(this, "misc", "ai");
        if (fromVersion < 70519)
            MainActivity.migrateSettingsV70519(this);
    }
}
