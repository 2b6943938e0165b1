/*
 * Static shortcuts for reading and writing single values in a SharedPreferences file chosen by
 * name, where a null name selects the app's default preferences file. Each method resolves the
 * file through getPrefs, then calls one typed getter, or an editor put or remove committed with
 * apply. apply updates memory at once and writes to disk in the background. ProviderPrefs falls
 * back to these getters when its provider query throws.
 */
package raldezo.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs {
	
	// ===========================================================
    // STATIC
    // ===========================================================
	
	// STRINGS
	public static String getString(final Context context, final String pref, final String id, String defaultValue){
		return getPrefs(context, pref).getString(id, defaultValue);
	}
	
	public static void setString(final Context context, final String pref, final String id, final String value){
		getPrefs(context, pref).edit().putString(id, value).apply();
	}
	
	// LONG
	public static long getLong2(final Context context, final String pref, final String id){
		return getPrefs(context, pref).getLong(id, 0L);
	}
	
	public static void setLong(final Context context, final String pref, final String id, long value){
		getPrefs(context, pref).edit().putLong(id, value).apply();
	}
	
	// INT
	public static int getInt(final Context context, final String pref, final String id, int defaultValue){
		// A key stored under another type makes a typed SharedPreferences getter throw
		// ClassCastException rather than return the default.
		return getPrefs(context, pref).getInt(id, defaultValue);
	}
	
	public static void setInt(final Context context, final String pref, final String id, final int value){
		getPrefs(context, pref).edit().putInt(id, value).apply();
	}
	
	// BOOLEANS
	public static boolean getBoolean(final Context context, final String pref, final String id, boolean defaultValue){
		return getPrefs(context, pref).getBoolean(id, defaultValue);
	}
	
	public static void setBoolean(final Context context, final String pref, final String id, final boolean value){
		getPrefs(context, pref).edit().putBoolean(id, value).apply();
	}
	
	// FLOAT
	public static float getFloat(final Context context, final String pref, final String id, float defaultValue){
		return getPrefs(context, pref).getFloat(id, defaultValue);
	}
	
	public static void setFloat(final Context context, final String pref, final String id, final float value){
		getPrefs(context, pref).edit().putFloat(id, value).apply();
	}
	
	// CONTAINS
	public static boolean contains(final Context context, final String pref, final String id){
		return getPrefs(context, pref).contains(id);
	}
	
	// REMOVE
	public static void remove(final Context context, final String pref, final String id){
		// Removing a key that is not present leaves the file unchanged.
		getPrefs(context, pref).edit().remove(id).apply();
	}
	
	// PREFS
	public static SharedPreferences getPrefs(final Context context, final String pref){
		// A null name maps to PreferenceManager's default file; any other name opens that file in
		// private mode, the same way MPrefProvider opens its files.
		return (pref==null) ? PreferenceManager.getDefaultSharedPreferences(context)
				: context.getSharedPreferences(pref, Context.MODE_PRIVATE);
	}
	
}
