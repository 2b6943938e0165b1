package raldezo.gesture.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import raldezo.common.utils.DeviceUtils;
import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.gesture.common.fragments.FullscreenGestureFragment;
import raldezo.gesture.common.fragments.SettingsFragment;
import raldezo.material.settings.IntroFragment;
import raldezo.utils.pref.Prefs;

/** The gesture jobs, started from the settings home as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp", shadows = BackStackShadowActivity.class)
public class GestureJobsTest {
    private Activity activity;

    static Gesture gesture(float[] stroke) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < stroke.length; i += 2) {
            points.add(new GesturePoint(stroke[i], stroke[i + 1], i));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /** The settings home of a user who went through the intro, granted its permissions and turned the locker on. */
    public static Activity startSettings() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Prefs.setInt(context, "misc", "ai", 1);
        DeviceUtils.setLockerEnabled(context, true);
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/raldezo.notification.NotificationService");
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the settings list. */
    public static void click(Activity activity, String key) {
        PreferenceFragment settings = (PreferenceFragment) current(activity);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        Object preference = settings.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    public static GestureOverlayView overlay(Activity activity) {
        Fragment fragment = current(activity);
        assertTrue(fragment instanceof FullscreenGestureFragment);
        return (GestureOverlayView) fragment.getView().findViewById(R.id.gestures_overlay);
    }

    /** Stores L with L2 as its confirmation, as the set-gesture job does. */
    public static void storeGesture(android.content.Context context, float[] first, float[] confirm) {
        GestureStore.saveToLibrary(GestureStore.createTempLibrary(context), gesture(first));
        MainActivity.saveGesture(context, gesture(confirm));
    }

    static boolean stored(android.content.Context context, float[] drawing) {
        GestureLibrary library = GestureStore.getLibrary(context);
        return GestureStore.matchesGesture(gesture(drawing), library, 1, 2f, context);
    }

    @Before
    public void setUp() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Prefs.setString(context, "ui", "password", "1234");
        GestureStore.clear(context);
    }

    @Test
    public void setGesture() {
        activity = startSettings();
        CheckBoxPreference enable = (CheckBoxPreference) ((PreferenceFragment) current(activity)).findPreference(MainActivity.gestureKey);
        click(activity, MainActivity.gestureKey);
        GestureOverlayView overlay = overlay(activity);
        assertEquals(MainActivity.getGestureColor(activity), overlay.getGestureColor());

        Drawing.draw(overlay, Drawing.LINE);
        assertEquals(activity.getString(R.string.gesture_wrong_straight_line), ShadowToast.getTextOfLatestToast());
        Drawing.draw(overlay, Drawing.L);
        assertNotNull(current(activity).getView().findViewById(R.id.tmp));
        Drawing.draw(overlay, Drawing.V);
        assertTrue(current(activity) instanceof FullscreenGestureFragment);
        assertFalse(MainActivity.isGestureEnabled(activity));

        Drawing.draw(overlay, Drawing.L2);
        assertTrue(current(activity) instanceof SettingsFragment);
        assertTrue(MainActivity.isGestureEnabled(activity));
        assertTrue(enable.isChecked());
        assertTrue(stored(activity, Drawing.L));
        assertFalse(stored(activity, Drawing.V));
    }

    @Test
    public void thumbnailDeleteStartsTheDrawingAgain() {
        activity = startSettings();
        click(activity, MainActivity.gestureKey);
        GestureOverlayView overlay = overlay(activity);
        Drawing.draw(overlay, Drawing.V);
        android.view.ViewGroup dynamic = (android.view.ViewGroup) current(activity).getView().findViewById(R.id.dynamic);
        dynamic.getChildAt(dynamic.getChildCount() - 1).performClick();
        assertNull(dynamic.findViewById(R.id.tmp));
        Drawing.draw(overlay, Drawing.L);
        Drawing.draw(overlay, Drawing.L2);
        assertTrue(stored(activity, Drawing.L));
    }

    @Test
    public void changeGestureVerifiesTheOldOneFirst() {
        storeGesture(RuntimeEnvironment.getApplication(), Drawing.L, Drawing.L2);
        activity = startSettings();
        click(activity, "change_gesture");
        GestureOverlayView overlay = overlay(activity);
        Drawing.draw(overlay, Drawing.V);
        assertEquals(activity.getString(R.string.gesture_confirm), ((android.widget.TextView) current(activity).getView().findViewById(R.id.title)).getText().toString());
        Drawing.draw(overlay, Drawing.L);
        assertEquals(activity.getString(R.string.gesture_new), ((android.widget.TextView) current(activity).getView().findViewById(R.id.title)).getText().toString());
        Drawing.draw(overlay, Drawing.V);
        Drawing.draw(overlay, Drawing.V);
        assertTrue(current(activity) instanceof SettingsFragment);
        assertTrue(stored(activity, Drawing.V));
        assertFalse(stored(activity, Drawing.L));
    }

    @Test
    public void disableGestureAfterVerifyingIt() {
        storeGesture(RuntimeEnvironment.getApplication(), Drawing.L, Drawing.L2);
        Prefs.setFloat(RuntimeEnvironment.getApplication(), "ui", "ges_sen", 4f);
        activity = startSettings();
        CheckBoxPreference enable = (CheckBoxPreference) ((PreferenceFragment) current(activity)).findPreference(MainActivity.gestureKey);
        assertTrue(enable.isChecked());
        click(activity, MainActivity.gestureKey);
        GestureOverlayView overlay = overlay(activity);
        Drawing.draw(overlay, Drawing.V);
        assertTrue(MainActivity.isGestureEnabled(activity));
        Drawing.draw(overlay, Drawing.L);
        assertTrue(current(activity) instanceof SettingsFragment);
        assertFalse(enable.isChecked());
        assertFalse(MainActivity.isGestureEnabled(activity));
        assertFalse(GestureStore.getLibrary(activity).getGestureEntries().contains("gesture"));
        assertEquals(2f, GestureController.loadSensitivity(activity), 0f);
    }

    @Test
    public void verifyGestureBeforeTurningTheLockerOff() {
        storeGesture(RuntimeEnvironment.getApplication(), Drawing.L, Drawing.L2);
        activity = startSettings();
        NavigationView nav = (NavigationView) current(activity).getView().findViewById(R.id.nav);
        ((SettingsFragment) current(activity)).onNavigationItemSelected(nav.getMenu().findItem(R.id.enable_locker));
        idle();
        GestureOverlayView overlay = overlay(activity);
        Drawing.draw(overlay, Drawing.V);
        assertTrue(DeviceUtils.isLockerEnabled(activity));
        Drawing.draw(overlay, Drawing.L);
        assertFalse(DeviceUtils.isLockerEnabled(activity));
        assertTrue(current(activity) instanceof IntroFragment);
    }

    @Test
    public void sensitivityRisesOnlyWhileTheStoredDrawingsMatch() {
        storeGesture(RuntimeEnvironment.getApplication(), Drawing.L, Drawing.L3);
        activity = startSettings();
        click(activity, "change_gesture");
        Drawing.draw(overlay(activity), Drawing.L);
        SeekBar seekBar = (SeekBar) current(activity).getView().findViewById(R.id.seekBar);
        seekBar.setProgress(seekBar.getMax());
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof FullscreenGestureFragment);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(2f, GestureController.loadSensitivity(activity), 0f);

        ShadowDialog.getLatestDialog().dismiss();
        seekBar.setProgress(seekBar.getMax() / 4);
        activity.onBackPressed();
        idle();
        assertEquals("Sensitivity up", ShadowToast.getTextOfLatestToast());
        assertEquals(4f, GestureController.loadSensitivity(activity), 0f);
        assertTrue(current(activity) instanceof SettingsFragment);
    }

    @Test
    public void hiddenGestureAndColourAreSaved() {
        activity = startSettings();
        click(activity, "hide_gesture");
        assertTrue(MainActivity.isGestureHidden(activity));
        Prefs.setInt(activity, "ui", "gesture_color", 0xFF00FF00);
        click(activity, MainActivity.gestureKey);
        assertEquals(0xFF00FF00, overlay(activity).getGestureColor());
    }
}
