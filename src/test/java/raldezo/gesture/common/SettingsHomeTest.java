package raldezo.gesture.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import raldezo.common.LockerService;
import raldezo.common.utils.AdminUtils;
import raldezo.gesture.common.editor.EditorActivity;
import raldezo.gesture.common.fragments.FullscreenGestureFragment;
import raldezo.gesture.common.fragments.GestureLockFragment2;
import raldezo.gesture.common.fragments.SettingsFragment;
import raldezo.gesture.common.fragments.SoundSettingsFragment;
import raldezo.material.bg.BackgroundActivity;
import raldezo.material.settings.AdminSettingsFragment;
import raldezo.material.settings.FingerprintSettingsFragment;
import raldezo.material.settings.IntruderPhotosFragment;
import raldezo.material.settings.IntruderSettingsFragment;
import raldezo.utils.pref.Prefs;

/** The settings home: its list entries, drawer, toolbar, the "Lock now" button and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHomeTest {
    private Application app;
    private MainActivity a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.setBoolean(app, "ui", MainActivity.gestureKey, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        a = StartTest.laterRun(app);
    }

    private Fragment click(String key) {
        PreferenceScreen screen = ((PreferenceFragment) StartTest.shown(a)).getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                screen.onItemClick(null, null, i, 0);
                return StartTest.shown(a);
            }
        }
        fail("no entry " + key);
        return null;
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listEntriesOpenScreensAndSavePrefs() {
        Fragment f = click(MainActivity.gestureKey);
        assertTrue(f instanceof FullscreenGestureFragment);
        assertEquals(21, f.getArguments().getInt("state"));  // gesture set: disable it
        a.onBackPressed();
        assertEquals(1, click("change_gesture").getArguments().getInt("state"));
        a.onBackPressed();
        f = click("cp");
        assertTrue(f instanceof GestureLockFragment2);
        assertEquals(0, f.getArguments().getInt("state"));  // no password yet
        a.onBackPressed();
        assertTrue(click("sound") instanceof SoundSettingsFragment);
        click("enable_sound");
        assertFalse(MainActivity.isSoundEnabled(app));
        a.onBackPressed();
        assertTrue(click("da") instanceof AdminSettingsFragment);
        a.onBackPressed();

        click("editor");
        assertEquals(EditorActivity.class.getName(), nextActivity().getComponent().getClassName());
        click("background");
        assertEquals(BackgroundActivity.class.getName(), nextActivity().getComponent().getClassName());
        click("hide_gesture");
        assertTrue(MainActivity.isGestureHidden(app));
        click("keypad_icon");
        assertFalse(MainActivity.isKeypadIconShown(app));
    }

    @Test
    public void drawerAndToolbarOpenOtherApps() {
        SettingsFragment home = (SettingsFragment) StartTest.shown(a);
        NavigationView nav = (NavigationView) a.findViewById(R.id.nav);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.rate));
        assertEquals("market://details?id=" + app.getPackageName(), nextActivity().getDataString());
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.feedback));
        Intent mail = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + app.getString(R.string.email)));
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.privacy));
        assertEquals(app.getString(R.string.privacy), nextActivity().getDataString());

        RoboMenu menu = new RoboMenu(a);
        home.onCreateOptionsMenu(menu, a.getMenuInflater());
        assertEquals(null, menu.findItem(1));  // the pro package offers no upgrade
        home.onOptionsItemSelected(menu.findItem(2));
        Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lockNowTapLocksAndHoldAddsShortcut() {
        View fab = a.findViewById(R.id.fab);
        shadowOf(app).clearStartedServices();
        fab.performClick();
        assertEquals(11, shadowOf(app).getNextStartedService().getIntExtra("extra.START_REASON", -1));

        long t = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();

        // the shortcut's activity locks at once
        Robolectric.buildActivity(AdminUtils.ShortcutActivity.class, shortcut).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockerService.class.getName(), service.getComponent().getClassName());
        assertEquals(11, service.getIntExtra("extra.START_REASON", -1));
    }

    @Test
    public void adminSwitchFollowsTheTappedState() {
        click("da");
        click("aa");  // off -> on: asks to activate
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextActivity().getAction());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, AdminUtils.AdminReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);
        a.onBackPressed();
        click("da");
        click("aa");  // on -> off: removes the admin
        assertFalse(dpm.isAdminActive(admin));

        shadowOf(dpm).setActiveAdmin(admin);
        a.onBackPressed();
        click("da");
        click("un");  // uninstall drops the admin that would block it
        assertFalse(dpm.isAdminActive(admin));
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, nextActivity().getAction());
    }

    @Test
    public void intruderScreenAsksPermissionsAndOpensPhotos() {
        Fragment f = click("intruder");
        assertTrue(f instanceof IntruderSettingsFragment);
        Intent request = nextActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        List<String> asked = Arrays.asList(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertTrue(asked.contains(Manifest.permission.CAMERA));
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        click("ei");  // the e-mail entry's dialog: typed and saved where the intruder notification reads it
        ((EditTextPreference) ((PreferenceFragment) f).findPreference("ei")).getEditText().setText("owner@example.com");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("owner@example.com", Prefs.getString(app, "ui", "ei", null));

        assertTrue(click("ip") instanceof IntruderPhotosFragment);
    }

    @Test
    public void fingerprintScreenOpensSecuritySettings() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        a = StartTest.laterRun(app);
        assertTrue(click("fgp") instanceof FingerprintSettingsFragment);
        click("fgp_add");
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, nextActivity().getAction());
    }
}
