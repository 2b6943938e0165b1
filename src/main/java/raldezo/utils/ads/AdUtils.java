/*
 * Static helpers shared by the ad classes: building a default ad request, deciding from string
 * resources whether ads may be shown, and forming ad unit ids from a resource prefix plus a key
 * passed through CharSubstitution.
 */
package raldezo.utils.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

import raldezo.utils.CharSubstitution;
import raldezo.utils.R;
import raldezo.utils.ToastUtils;

final class AdUtils {

	static AdRequest createAdRequest() {
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		return adBuilder.build();
	}

	/**
	 * Returns true when the pn resource is empty or its substituted value differs from the running
	 * package name; only a match returns false.
	 */
	static boolean isValidInstall(Context context) {
		if (!TextUtils.isEmpty(context.getString(R.string.pn))) {
			String packageName = CharSubstitution.substitute(context.getString(R.string.pn));
			if (context.getPackageName().equals(packageName)) {
				// the installer is queried, but its result does not change the outcome
				"com.android.vending".equals(ToastUtils.getInstallerPackage(context));
				return false;
			}
		}
		return true;
	}

	static String getAdUnitId(Context context, String key) {
		String prefix = context.getString(R.string.pi);
		return CharSubstitution.substitute(prefix + key);
	}
}
