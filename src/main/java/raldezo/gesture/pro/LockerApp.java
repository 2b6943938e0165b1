/*
 * On upgrade, stores a non-Play installer's package name, sets or clears the misc "prt" value from
 * the installer and an environment check, and removes the legacy default preferences file and its
 * backup when upgrading from below 60901.
 */
package raldezo.gesture.pro;

import com.common.prefs.Prefs;

import java.io.File;

import raldezo.common.CommonApplication;
import raldezo.common.utils.SystemUtils;

public class LockerApp extends CommonApplication {

	@Override
	protected final void onAppUpgrade(int lastVer) {
		boolean flag = true;
		String s = getPackageManager().getInstallerPackageName(getPackageName());
		boolean flag1;
		// flag1 is true for any installer other than the Play Store, including a null one.
		if(!"com.android.vending".equals(s))
			flag1 = flag;
		else
			flag1 = false;
		if(flag1 && s != null)
			Prefs.put(this, "misc", "ipn", s);
		// Only Play Store installs fall through to SystemUtils.checkEnvironment.
		if(flag1)
			flag1 = flag;
		else
			flag1 = SystemUtils.checkEnvironment(this);
		if(flag1) {
			Prefs.put(this, "misc", "prt", 9);
		} else {
			Prefs.remove(this, "misc", "prt");
		}
		// Older versions kept settings in the default preferences file; drop it
		if(lastVer < 60901) {
			File file = new File(getApplicationInfo().dataDir, "shared_prefs");
			File file1 = new File(file, (new StringBuilder(
					String.valueOf(getPackageName()))).append("_preferences.xml").toString());
			if(file1.exists()) {
				Prefs.getPreferences(this, null)
					.edit()
					.clear()
					.commit();
				file1.delete();
				(new File(file, (new StringBuilder(
						String.valueOf(getPackageName()))).append("_preferences.bak").toString())).delete();
			}
		}
	}
}
