package raldezo.utils.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void eachStoreIsItsOwnFileAndNullIsTheDefaultOne() {
		Prefs.setInt(ctx, "ui", "k", 7);
		assertEquals(7, Prefs.getInt(ctx, "ui", "k", 0));
		assertEquals(0, Prefs.getInt(ctx, "misc", "k", 0));

		Prefs.setString(ctx, null, "k", "v");
		assertEquals("v", PreferenceManager.getDefaultSharedPreferences(ctx).getString("k", null));

		Prefs.remove(ctx, "ui", "k");
		assertFalse(Prefs.contains(ctx, "ui", "k"));
		assertTrue(Prefs.contains(ctx, null, "k"));
	}

	/** The locker service reads the lock delay and the locker switch through the provider. */
	@Test
	public void providerPrefsReadWhatPrefsWrote() {
		assertNull(ProviderPrefs.getString(ctx, "ui", "lock_delay"));
		assertFalse(ProviderPrefs.getBoolean(ctx, "ui", "enable_locker"));

		Prefs.setString(ctx, "ui", "lock_delay", "0;1;30;true");
		Prefs.setBoolean(ctx, "ui", "enable_locker", true);
		assertEquals("0;1;30;true", ProviderPrefs.getString(ctx, "ui", "lock_delay"));
		assertTrue(ProviderPrefs.getBoolean(ctx, "ui", "enable_locker"));
	}
}
