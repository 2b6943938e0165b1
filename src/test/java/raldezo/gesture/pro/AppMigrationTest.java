package raldezo.gesture.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import raldezo.gesture.common.MainActivity;
import raldezo.material.settings.IntruderSettingsFragment;
import raldezo.utils.pref.Prefs;

@RunWith(RobolectricTestRunner.class)
public class AppMigrationTest {

    private App start(int storedVersion) {
        App app = (App) RuntimeEnvironment.getApplication();
        Prefs.setInt(app, "misc", "av", storedVersion);
        app.onCreate();
        return app;
    }

    @Test
    public void upgradeFromOldVersionMovesEachValue() {
        App app = (App) RuntimeEnvironment.getApplication();
        Prefs.setInt(app, "misc", "ai", 1);
        Prefs.getPrefs(app, "ui").edit().putInt("lock_delay", 3725).putInt("dt_x", 5).putInt("dt_y", 7)
                .putBoolean("enable_gesture", true).putInt("password_length", 6)
                .putInt("intruder_attempt", 4).commit();

        start(70000);

        SharedPreferences ui = Prefs.getPrefs(app, "ui");
        assertEquals("1;2;5", ui.getString("lock_delay", null));
        assertEquals("l5", ui.getString("dtx", null));
        assertEquals("7", ui.getString("dty", null));
        assertFalse(ui.contains("dt_x") || ui.contains("dt_y") || ui.contains("enable_gesture"));
        assertTrue(MainActivity.isGestureEnabled(app));
        assertEquals(6, ui.getInt("pwd_length", -1));
        assertEquals(4, IntruderSettingsFragment.getIntruderAttempts(app));
        // no password saved: the intro runs again
        assertFalse(Prefs.contains(app, "misc", "ai"));
        assertEquals(80426, Prefs.getInt(app, "misc", "av", -1));
    }

    @Test
    public void onlyStepsNewerThanStoredVersionRun() {
        App app = (App) RuntimeEnvironment.getApplication();
        Prefs.setString(app, "ui", "password", "1234");
        Prefs.setInt(app, "misc", "ai", 1);
        Prefs.getPrefs(app, "ui").edit().putInt("lock_delay", 30).putInt("dt_x", 2)
                .putBoolean("enable_gesture", true).commit();

        start(80200);

        SharedPreferences ui = Prefs.getPrefs(app, "ui");
        assertEquals(30, ui.getInt("lock_delay", 0));  // lock delay step is for < 71030 only
        assertEquals("l2", ui.getString("dtx", null));
        assertTrue(ui.contains("enable_gesture"));  // gesture key step is for < 80102 only
        assertEquals(1, Prefs.getInt(app, "misc", "ai", 0));
    }

    @Test
    public void lockDelayStoredAsSecondsString() {
        App app = (App) RuntimeEnvironment.getApplication();
        Prefs.setString(app, "ui", "lock_delay", "90");
        start(71000);
        assertEquals("0;1;30", Prefs.getString(app, "ui", "lock_delay", null));
    }

    @Test
    public void sameVersionRunsNoMigration() {
        App app = (App) RuntimeEnvironment.getApplication();
        Prefs.getPrefs(app, "ui").edit().putInt("dt_x", 3).commit();
        start(80426);
        assertEquals(3, Prefs.getPrefs(app, "ui").getInt("dt_x", 0));
    }
}
