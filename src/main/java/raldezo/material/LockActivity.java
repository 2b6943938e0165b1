/*
 * Decides which screen the activity shows. While the 'ai' flag is not positive and a subclass
 * supplies an intro pager, the pager is shown. Otherwise the activity shows the subclass's lock
 * screen when the locker is enabled, or an IntroFragment when it is not. LockerService is started
 * or stopped to match the screen chosen. onResume pushes the IntroFragment back in whenever the
 * notification listener or an overlay permission is still missing. The static migrateLockDelay is
 * a separate upgrade helper that rewrites a stored seconds count as an "h;m;s" string.
 */
package raldezo.material;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import raldezo.common.LockerService;
import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.NotificationUtils;
import raldezo.common.utils.PermissionUtils;
import raldezo.material.settings.BaseDrawerFragment;
import raldezo.material.settings.IntroFragment;
import raldezo.material.settings.IntroPagerFragment;
import raldezo.material.settings.UiUtils;
import raldezo.utils.pref.Prefs;

public abstract class LockActivity extends AppCompatActivity implements BaseDrawerFragment.DrawerCallbacks {
	/**
	 * Converts 'lock_delay' in the 'ui' prefs from seconds, stored either as an int or as a
	 * numeric string, into "h;m;s". For example, 3725 gives h=1, leaving 125, then m=2 and s=5, so
	 * the result is "1;2;5". A string that already contains ';' is left unchanged, so a second run
	 * does nothing. A string without ';' must parse as an integer, or NumberFormatException
	 * propagates.
	 */
	public static void migrateLockDelay(final Context context) {
		final SharedPreferences prefs = Prefs.getPrefs(context, "ui");
		if (prefs.contains("lock_delay")) {
			int value;
			try {
				value = prefs.getInt("lock_delay", 0);
			}
			catch (ClassCastException e) {
				final String str = prefs.getString("lock_delay", "0");
				// If saved as new format, return
				if (str.contains(";"))
					return;
				
				value = Integer.parseInt(str);
			}
			
			// Save int as "h;m;s" string
			final SharedPreferences.Editor editor = prefs.edit();
			final int h = value / 3600; value -= h * 60 * 60;
			final int m = value / 60; value -= m * 60;
			final int s = value;
			editor.putString("lock_delay", String.format(Locale.US, "%d;%d;%d", h, m, s)).apply();
		}
	}
	
	/**
	 * Supplies the fragment shown when home is requested. A new instance is requested on every
	 * call.
	 */
	protected abstract BaseDrawerFragment createLockScreen();
	
	/**
	 * The default null means there is no intro, so onCreate goes straight to the lock screen or to
	 * the IntroFragment.
	 */
	protected IntroPagerFragment createInitialFragment() {
		return null;
	}
	
	@Override
	public final void onHomeRequested() {
		UiUtils.replaceFragment(getFragmentManager(), createLockScreen(), null, false);
		LockerService.startWithReason(this, null);
	}
	
	@Override
	public final void onRefreshRequested() {
		// Returning to the IntroFragment also stops the service.
		UiUtils.replaceFragment(getFragmentManager(), new IntroFragment(), IntroFragment.TAG, false);
		LockerService.stopAndSendStop(this);
	}
	
	@Override
	public void onBackPressed() {
		// The fragment in the content container gets the first chance to consume back. Default
		// handling runs only when that fragment is not a BackHandler or declines the event.
		final Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
		if (fragment instanceof UiUtils.BackHandler && ((UiUtils.BackHandler) fragment).onBackPressed())
			//noinspection UnnecessaryReturnStatement
			return;
		else {
			// An IllegalStateException from the default back handling is logged to Crashlytics
			// instead of propagating.
			try {
				super.onBackPressed();
			}
			catch (IllegalStateException e) {
				com.crashlytics.android.Crashlytics.logException(e);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An instance that is not the root of its task finishes immediately.
		if (!isTaskRoot()) {
			finish();
		}
		else if (savedInstanceState == null) {
			boolean startedIntro = false;
			// Show the initial fragment while 'ai' is not set
			if (Prefs.getInt(this, "misc", "ai", 0) <= 0) {
				final IntroPagerFragment fragment = createInitialFragment();
				// Before the intro pager is shown, the locker is disabled and the service is
				// stopped.
				if (fragment != null) {
					// Disable admin
					DeviceUtils.setLockerEnabled(this, false);
					
					// Stop running service
					LockerService.stopAndSendStop(this);
					UiUtils.replaceFragment(getFragmentManager(), fragment, IntroPagerFragment.TAG, false);
					startedIntro = true;
				}
			}
			
			if (!startedIntro) {
				if (DeviceUtils.isLockerEnabled(this))
					onHomeRequested();
				else
					onRefreshRequested();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		final FragmentManager fm = getFragmentManager();
		// Skipped while either intro screen is present, so another IntroFragment is never stacked
		// on top.
		if (fm.findFragmentByTag(IntroPagerFragment.TAG) == null && fm.findFragmentByTag(IntroFragment.TAG) == null) {
			// The notification listener check applies from API 18 (JELLY_BEAN_MR2) up. The two
			// vendor overlay checks apply only while getOpenCount is non-negative.
			if ((Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT && !NotificationUtils.isNotificationListenerEnabled(this)) ||
					PermissionUtils.needsOverlayPermission(this) ||
					(0 <= IntroFragment.getOpenCount(this) && (PermissionUtils.needsVendorOverlayPermission(this, "xiaomi") || PermissionUtils.needsVendorOverlayPermission(this, "meizu")))) {
				UiUtils.replaceFragment(fm, new IntroFragment(), IntroFragment.TAG, true);
			}
		}
	}
}
