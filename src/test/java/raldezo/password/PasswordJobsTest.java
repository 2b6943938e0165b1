package raldezo.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.gesture.common.fragments.FullscreenGestureFragment;
import raldezo.gesture.common.fragments.GestureLockFragment2;
import raldezo.gesture.common.fragments.SettingsFragment;
import raldezo.gesture.recognizer.Drawing;
import raldezo.gesture.recognizer.GestureJobsTest;
import raldezo.material.settings.PasswordPageFragment;
import raldezo.utils.pref.Prefs;

/** The password jobs, started from the settings home's "Change password" entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class PasswordJobsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the Security entries follow the gesture switch
        Prefs.setBoolean(context, "ui", MainActivity.gestureKey, true);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Activity openPasswordPage() {
        Activity activity = GestureJobsTest.startSettings();
        GestureJobsTest.click(activity, "cp");
        assertTrue(current(activity) instanceof GestureLockFragment2);
        return activity;
    }

    private static Keypad keypad(Activity activity) {
        return (Keypad) current(activity).getView().findViewById(R.id.keypad);
    }

    @Test
    public void setPasswordOfEightDigits() {
        Activity activity = openPasswordPage();
        KeypadStateTest.type(keypad(activity), "1234" + "1243");
        assertNull(PasswordPageFragment.getSavedPassword(activity));

        ActionMenuView menu = (ActionMenuView) current(activity).getView().findViewById(R.id.settings);
        menu.getMenu().performIdentifierAction(R.id.settings, 0);
        idle();
        Spinner length = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.length);
        length.setSelection(4);
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        KeypadStateTest.type(keypad(activity), "12345678" + "12345678");
        idle();
        assertEquals("12345678", PasswordPageFragment.getSavedPassword(activity));
        assertTrue(current(activity) instanceof SettingsFragment);
    }

    @Test
    public void changePasswordAfterTheOldOne() {
        PasswordPageFragment.savePassword(context, "1234");
        Activity activity = openPasswordPage();
        KeypadStateTest.type(keypad(activity), "1111");
        KeypadStateTest.type(keypad(activity), "1234");
        KeypadStateTest.type(keypad(activity), "5678" + "5678");
        assertEquals("5678", PasswordPageFragment.getSavedPassword(activity));
        assertTrue(current(activity) instanceof SettingsFragment);
    }

    @Test
    public void wrongOldPasswordOffersTheGestureInstead() {
        PasswordPageFragment.savePassword(context, "1234");
        Drawing.store(context, Drawing.L, Drawing.L2);
        Activity activity = openPasswordPage();
        ViewGroup dynamic = (ViewGroup) current(activity).getView().findViewById(R.id.dynamic);
        int icons = dynamic.getChildCount();
        KeypadStateTest.type(keypad(activity), "4321");
        assertEquals(icons + 1, dynamic.getChildCount());
        dynamic.getChildAt(icons).performClick();
        idle();
        assertTrue(current(activity) instanceof FullscreenGestureFragment);
        Drawing.draw(GestureJobsTest.overlay(activity), Drawing.L);
        assertTrue(current(activity) instanceof GestureLockFragment2);
        KeypadStateTest.type(keypad(activity), "9999" + "9999");
        assertEquals("9999", PasswordPageFragment.getSavedPassword(activity));
    }

    @Test
    public void fingerprintPassesTheOldPasswordCheck() {
        PasswordPageFragment.savePassword(context, "1234");
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager fingerprints = Shadow.extract(manager);
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Activity activity = openPasswordPage();
        fingerprints.authenticationSucceeds();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        KeypadStateTest.type(keypad(activity), "2468" + "2468");
        assertEquals("2468", PasswordPageFragment.getSavedPassword(activity));
    }

    @Test
    public void recoveryPasswordDisablesTheGesture() {
        PasswordPageFragment.savePassword(context, "1234");
        Drawing.store(context, Drawing.L, Drawing.L2);
        Activity activity = GestureJobsTest.startSettings();
        GestureJobsTest.click(activity, MainActivity.gestureKey);
        Drawing.draw(GestureJobsTest.overlay(activity), Drawing.V);
        ViewGroup dynamic = (ViewGroup) current(activity).getView().findViewById(R.id.dynamic);
        dynamic.getChildAt(dynamic.getChildCount() - 1).performClick();
        idle();
        // state 23: the saved password only, no new one
        KeypadStateTest.type(keypad(activity), "0000" + "1234");
        idle();
        assertTrue(current(activity) instanceof SettingsFragment);
        assertFalse(MainActivity.isGestureEnabled(activity));
    }
}
