package raldezo.gesture.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import raldezo.common.LockerService;
import raldezo.common.utils.DeviceUtils;
import raldezo.gesture.common.fragments.FullscreenGestureFragment;
import raldezo.gesture.common.fragments.GestureIntroFragment;
import raldezo.gesture.common.fragments.GestureLockFragment2;
import raldezo.gesture.common.fragments.SettingsFragment;
import raldezo.material.settings.IntroFragment;
import raldezo.utils.pref.Prefs;

/** The start: first-run intro, the permission page, the settings home and the locker switch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    static void grantPermissions(Application app, boolean notificationAccess) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                notificationAccess ? app.getPackageName() + "/raldezo.notification.NotificationService" : "");
        ShadowSettings.setCanDrawOverlays(true);
    }

    static Fragment shown(Activity a) {
        ShadowLooper.idleMainLooper();
        return a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static MainActivity laterRun(Application app) {
        Prefs.setInt(app, "misc", "ai", 1);
        DeviceUtils.setLockerEnabled(app, true);
        grantPermissions(app, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intro page whose message is msgRes, among the pages the pager holds. */
    private static View page(ViewPager pager, int msgRes) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView msg = (TextView) pager.getChildAt(i).findViewById(R.id.intro_msg);
            if (msg != null && msg.getText().toString().equals(pager.getContext().getString(msgRes)))
                return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void firstRunIntroLeadsThroughSetupToSettingsHome() {
        grantPermissions(app, true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(a) instanceof GestureIntroFragment);
        assertFalse(DeviceUtils.isLockerEnabled(app));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        // gesture page: opens gesture setup for a new gesture
        page(pager, R.string.intro_desc_gesture).findViewById(R.id.intro_action).performClick();
        Fragment setup = shown(a);
        assertTrue(setup instanceof FullscreenGestureFragment);
        assertEquals(0, setup.getArguments().getInt("state"));
        a.onBackPressed();
        assertTrue(shown(a) instanceof GestureIntroFragment);

        // password page: opens the password page for a new password
        pager = (ViewPager) a.findViewById(R.id.pager);
        page(pager, R.string.intro_desc_pwd).findViewById(R.id.intro_action).performClick();
        Fragment pwd = shown(a);
        assertTrue(pwd instanceof GestureLockFragment2);
        assertEquals(0, pwd.getArguments().getInt("state"));
        a.onBackPressed();
        assertTrue(shown(a) instanceof GestureIntroFragment);

        // start page: without a gesture, Start goes back to the gesture page
        pager = (ViewPager) a.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        View start = page(pager, R.string.app_name).findViewById(R.id.intro_action);
        start.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown(a) instanceof GestureIntroFragment);

        // with gesture and password set, Start opens the settings home and turns the locker on
        Prefs.setBoolean(app, "ui", MainActivity.gestureKey, true);
        Prefs.setString(app, "ui", "password", "1234");
        start.performClick();
        assertTrue(shown(a) instanceof SettingsFragment);
        assertTrue(DeviceUtils.isLockerEnabled(app));
        assertEquals(1, Prefs.getInt(app, "misc", "ai", 0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockerService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void permissionPageAsksForEachMissingPermissionThenStarts() {
        Prefs.setInt(app, "misc", "ai", 1);
        grantPermissions(app, false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        IntroFragment page = (IntroFragment) shown(a);
        TextView msg = (TextView) page.getView().findViewById(R.id.intro_msg);
        View action = page.getView().findViewById(R.id.intro_action);
        assertEquals(app.getString(R.string.intro_n11), msg.getText().toString());
        action.performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());

        grantPermissions(app, true);
        ShadowSettings.setCanDrawOverlays(false);
        c.pause().resume();
        assertEquals(app.getString(R.string.intro_overlay), msg.getText().toString());
        action.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        c.pause().resume();
        assertEquals(app.getString(R.string.app_name), msg.getText().toString());
        action.performClick();
        assertTrue(shown(a) instanceof SettingsFragment);
        assertTrue(DeviceUtils.isLockerEnabled(app));
    }

    @Test
    public void laterRunsOpenSettingsHomeOrPermissionPage() {
        assertTrue(shown(laterRun(app)) instanceof SettingsFragment);

        grantPermissions(app, false);
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof IntroFragment);

        grantPermissions(app, true);
        DeviceUtils.setLockerEnabled(app, false);
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof IntroFragment);
    }

    @Test
    public void lockerSwitchTurnsLockerOff() {
        MainActivity a = laterRun(app);
        SettingsFragment home = (SettingsFragment) shown(a);
        MenuItem item = ((NavigationView) a.findViewById(R.id.nav)).getMenu().findItem(R.id.enable_locker);
        assertTrue(((CompoundButton) item.getActionView()).isChecked());

        home.onNavigationItemSelected(item);
        assertFalse(DeviceUtils.isLockerEnabled(app));
        assertTrue(shown(a) instanceof IntroFragment);
    }
}
