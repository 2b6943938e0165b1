package raldezo.gesture.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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

import raldezo.common.utils.DeviceUtils;
import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.gesture.common.fragments.FullscreenGestureFragment;
import raldezo.gesture.common.fragments.SettingsFragment;
import raldezo.material.settings.IntroFragment;
import raldezo.utils.pref.Prefs;

/** The gesture jobs, started from the settings home as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class GestureJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** The settings home of a user who went through the intro, granted its permissions and turned the locker on. */
    public static Activity startSettings() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.setInt(context, "misc", "ai", 1);
        DeviceUtils.setLockerEnabled(context, true);
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/raldezo.notification.NotificationService");
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the settings list. */
    public static void click(Activity activity, String key) {
        PreferenceFragment settings = (PreferenceFragment) current(activity);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    public static GestureOverlayView overlay(Activity activity) {
        assertTrue(current(activity) instanceof FullscreenGestureFragment);
        return (GestureOverlayView) current(activity).getView().findViewById(R.id.gestures_overlay);
    }

    private String title() {
        return ((TextView) current(activity).getView().findViewById(R.id.title)).getText().toString();
    }

    private boolean stored(float[] drawing) {
        return GestureStore.matchesGesture(Drawing.gesture(drawing), GestureStore.getLibrary(context), 1, 2f, context);
    }

    /** Starts at the settings home with a gesture stored as the set-gesture job stores it. */
    private void startWithGesture(float[] first, float[] confirm) {
        Drawing.store(context, first, confirm);
        Prefs.setBoolean(context, "ui", MainActivity.gestureKey, true);
        activity = startSettings();
    }

    @Before
    public void setUp() {
        Prefs.setString(context, "ui", "password", "1234");
        GestureStore.clear(context);
    }

    @Test
    public void setGesture() {
        activity = startSettings();
        click(activity, MainActivity.gestureKey);
        GestureOverlayView overlay = overlay(activity);
        Drawing.draw(overlay, Drawing.LINE);
        assertEquals(activity.getString(R.string.gesture_wrong_straight_line), ShadowToast.getTextOfLatestToast());
        // a vertical stroke is drawn as a gesture too, not taken for a scroll, and is as straight
        ShadowToast.reset();
        Drawing.draw(overlay, Drawing.path(200, 100, 205, 500));
        assertEquals(activity.getString(R.string.gesture_wrong_straight_line), ShadowToast.getTextOfLatestToast());
        Drawing.draw(overlay, Drawing.L);
        assertNotNull(current(activity).getView().findViewById(R.id.tmp));
        Drawing.draw(overlay, Drawing.V);
        assertFalse(MainActivity.isGestureEnabled(activity));

        Drawing.draw(overlay, Drawing.L2);
        assertTrue(current(activity) instanceof SettingsFragment);
        assertTrue(((CheckBoxPreference) ((PreferenceFragment) current(activity)).findPreference(MainActivity.gestureKey)).isChecked());
        assertTrue(MainActivity.isGestureEnabled(activity));
        assertTrue(stored(Drawing.L) && !stored(Drawing.V));
    }

    @Test
    public void thumbnailDeleteStartsTheDrawingAgain() {
        activity = startSettings();
        click(activity, MainActivity.gestureKey);
        Drawing.draw(overlay(activity), Drawing.V);
        ViewGroup dynamic = (ViewGroup) current(activity).getView().findViewById(R.id.dynamic);
        dynamic.getChildAt(dynamic.getChildCount() - 1).performClick();
        assertNull(dynamic.findViewById(R.id.tmp));
        Drawing.draw(overlay(activity), Drawing.L);
        Drawing.draw(overlay(activity), Drawing.L2);
        assertTrue(stored(Drawing.L));
    }

    @Test
    public void changeGestureVerifiesTheOldOneFirst() {
        startWithGesture(Drawing.L, Drawing.L2);
        click(activity, "change_gesture");
        Drawing.draw(overlay(activity), Drawing.V);
        assertEquals(activity.getString(R.string.gesture_confirm), title());
        Drawing.draw(overlay(activity), Drawing.L);
        assertEquals(activity.getString(R.string.gesture_new), title());
        Drawing.draw(overlay(activity), Drawing.V);
        Drawing.draw(overlay(activity), Drawing.V);
        assertTrue(current(activity) instanceof SettingsFragment);
        assertTrue(stored(Drawing.V) && !stored(Drawing.L));
    }

    @Test
    public void disableGestureAfterVerifyingIt() {
        Prefs.setFloat(context, "ui", "ges_sen", 4f);
        startWithGesture(Drawing.L, Drawing.L2);
        click(activity, MainActivity.gestureKey);
        Drawing.draw(overlay(activity), Drawing.V);
        assertTrue(MainActivity.isGestureEnabled(activity));
        Drawing.draw(overlay(activity), Drawing.L);
        assertFalse(((CheckBoxPreference) ((PreferenceFragment) current(activity)).findPreference(MainActivity.gestureKey)).isChecked());
        assertFalse(MainActivity.isGestureEnabled(activity));
        assertFalse(GestureStore.getLibrary(context).getGestureEntries().contains("gesture"));
        assertEquals(2f, GestureController.loadSensitivity(context), 0f);
    }

    @Test
    public void verifyGestureBeforeTurningTheLockerOff() {
        startWithGesture(Drawing.L, Drawing.L2);
        NavigationView nav = (NavigationView) current(activity).getView().findViewById(R.id.nav);
        ((SettingsFragment) current(activity)).onNavigationItemSelected(nav.getMenu().findItem(R.id.enable_locker));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Drawing.draw(overlay(activity), Drawing.V);
        assertTrue(DeviceUtils.isLockerEnabled(activity));
        Drawing.draw(overlay(activity), Drawing.L);
        assertFalse(DeviceUtils.isLockerEnabled(activity));
        assertTrue(current(activity) instanceof IntroFragment);
    }

    @Test
    public void sensitivityRisesOnlyWhileTheStoredDrawingsMatch() {
        startWithGesture(Drawing.L, Drawing.L3);
        click(activity, "change_gesture");
        Drawing.draw(overlay(activity), Drawing.L);
        SeekBar seekBar = (SeekBar) current(activity).getView().findViewById(R.id.seekBar);
        seekBar.setProgress(seekBar.getMax());
        activity.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof FullscreenGestureFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2f, GestureController.loadSensitivity(context), 0f);

        ShadowDialog.getLatestDialog().dismiss();
        seekBar.setProgress(seekBar.getMax() / 4);
        activity.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sensitivity up", ShadowToast.getTextOfLatestToast());
        assertEquals(4f, GestureController.loadSensitivity(context), 0f);
        assertTrue(current(activity) instanceof SettingsFragment);
    }

    @Test
    public void hiddenGestureAndColourAreSaved() {
        activity = startSettings();
        click(activity, "hide_gesture");
        assertTrue(MainActivity.isGestureHidden(activity));
        Prefs.setInt(context, "ui", "gesture_color", 0xFF00FF00);
        assertEquals(0xFF00FF00, MainActivity.getGestureColor(context));
        click(activity, MainActivity.gestureKey);
        assertEquals(0xFF00FF00, overlay(activity).getGestureColor());
    }
}
