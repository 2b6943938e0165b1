/*
 * Runs one-time preference migrations after an upgrade, each gated on the version code being
 * upgraded from. The blocks run in the order written, not in ascending version order, so an
 * install older than every threshold passes through all of them in this sequence. The 'ai' reset
 * is the one step that does not depend on lastVersionCode.
 */
package raldezo.gesture.pro;

import android.content.SharedPreferences;

import java.io.File;

import raldezo.common.VersionAwareApplication;
import raldezo.gesture.common.MainActivity;
import raldezo.material.LockActivity;
import raldezo.material.settings.IntruderSettingsFragment;
import raldezo.material.settings.PasswordPageFragment;
import raldezo.utils.pref.Prefs;

public class App extends VersionAwareApplication {
	@Override
	public final void onVersionUpgrade(int lastVersionCode) {
		// Drop the legacy default preferences file
		if (lastVersionCode < 60901) {
			final File sharedPrefsDir = new File(getApplicationInfo().dataDir, "shared_prefs");
			// The default preferences file is named after the package. Its values are cleared
			// through the SharedPreferences editor before the XML file itself is deleted.
			final File lockerPrefs = new File(sharedPrefsDir, getPackageName() + "_preferences.xml");
			if (lockerPrefs.exists()) {
				Prefs.getPrefs(this, null).edit().clear().apply();
				lockerPrefs.delete();
				
				// Delete backup file if present
				new File(sharedPrefsDir, getPackageName() + "_preferences.bak").delete();
			}
		}
		
		// Reset 'ai' if no password is stored
		if (PasswordPageFragment.getSavedPassword(this) == null)
			Prefs.remove(this, "misc", "ai");
		
		if (lastVersionCode < 80426) {
			final SharedPreferences prefs = Prefs.getPrefs(this, "ui");
			
			// The int 'dt_x' becomes the string 'dtx' with an "l" prefix, so 120 becomes "l120".
			// When 'dt_x' is absent but 'dt_h' exists, that key is just dropped.
			if (prefs.contains("dt_x")) {
				final int value = prefs.getInt("dt_x", 0);
				prefs.edit().remove("dt_x").putString("dtx", "l" + value).apply();
			}
			else if (prefs.contains("dt_h"))
				prefs.edit().remove("dt_h").apply();
			
			// The int 'dt_y' becomes its decimal string under 'dty'. Otherwise an existing 'dt_v'
			// is replaced by an empty 'dty'.
			if (prefs.contains("dt_y")) {
				final int value = prefs.getInt("dt_y", 0);
				prefs.edit().remove("dt_y").putString("dty", String.valueOf(value)).apply();
			}
			else if (prefs.contains("dt_v"))
				prefs.edit().remove("dt_v").putString("dty", "").apply();
		}
		
		if (lastVersionCode < 80102)
			MainActivity.migrateGesturePref(this);
		
		// Both migrations for this version threshold run together.
		if (lastVersionCode < 71030) {
			LockActivity.migrateLockDelay(this);
			IntruderSettingsFragment.migrateAttemptPref(this);
		}
		
		if (lastVersionCode < 70203)
			MainActivity.migratePasswordLength(this);
		
		if (lastVersionCode < 70612)
			MainActivity.moveLegacyGestureFile(this);
	}
}
