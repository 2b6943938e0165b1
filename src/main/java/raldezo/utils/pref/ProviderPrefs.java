/*
 * Reads single preference values through MPrefProvider's content URIs, falling back to a direct
 * Prefs read of the same file name when the query throws. An absent key, a null cursor or an empty
 * cursor yields false or null.
 */
package raldezo.utils.pref;

import android.content.Context;
import android.database.Cursor;

import raldezo.utils.io.FileUtils;

public final class ProviderPrefs {
	
	// ===========================================================
    // STATIC
    // ===========================================================
	
	public static boolean getBoolean(final Context context, final String pref, final String key){
		try {
			boolean val = false;
			Cursor c = context.getContentResolver().query(MPrefProvider.buildUri(context, pref, key, MPrefProvider.TYPE_BOOL), null, null, null, null);
			if(c!=null && c.moveToFirst()){
				// The provider sends booleans as 1L or 0L, so any nonzero long reads as true.
				val = c.getLong(c.getColumnIndex(MPrefProvider.FIELD_VALUE))!=0L;
			}
			FileUtils.closeQuietly(c);
			return val;
		} catch(Exception e) {
			// Any exception from the query or the cursor is handled by reading the file directly
			// with the same false default.
			return Prefs.getBoolean(context, pref, key, false);
		}
	}
	
	public static String getString(final Context context, final String pref, final String key){
		try {
			String val = null;
			Cursor c = context.getContentResolver().query(MPrefProvider.buildUri(context, pref, key, MPrefProvider.TYPE_STRING), null, null, null, null);
			if(c!=null && c.moveToFirst()){
				val = c.getString(c.getColumnIndex(MPrefProvider.FIELD_VALUE));
			}
			FileUtils.closeQuietly(c);
			return val;
		} catch(Exception e) {
			return Prefs.getString(context, pref, key, null);
		}
	}
	
}
