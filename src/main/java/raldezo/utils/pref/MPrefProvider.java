/*
 * Serves named SharedPreferences files through a ContentProvider whose URI path gives the file,
 * the key and the value type, in that order. buildUri produces these URIs. query returns a value
 * in a single-row cursor under the FIELD_VALUE column, update writes the FIELD_VALUE entry of
 * ContentValues, and delete removes a key. Each operation opens the file named by the first path
 * segment in private mode.
 */
package raldezo.utils.pref;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

import raldezo.utils.R;

/**
 * Type tokens are matched with equals against the third path segment; any other token makes query
 * and update throw IllegalArgumentException.
 */
public class MPrefProvider extends ContentProvider {
	
	// VALUES
	public static final String TYPE_STRING 	= "str";
	public static final String TYPE_INT 	= "int";
	public static final String TYPE_BOOL 	= "bool";
	public static final String TYPE_FLOAT	= "float";
	public static final String TYPE_LONG 	= "long";
	
	// FIELDS
	static final String FIELD_VALUE = "value";
	
	public MPrefProvider(){}
	
	@Override
	public boolean onCreate() { return true; }
	
	@Override
	public String getType(final Uri uri) { return null; }
	
	@Override
	public Uri insert(final Uri uri, final ContentValues values) { return null; }
	
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		// For a path settings/dark, index 0 picks the file and index 1 the key; a type segment, if
		// present, is ignored here.
		final List<String> segments = uri.getPathSegments();
		final SharedPreferences prefs = getPrefs(segments.get(0));
		final String key = segments.get(1);
		// Returns 1 when the key existed and was removed, 0 otherwise.
		if(prefs.contains(key)){
			prefs.edit().remove(key).apply();
			return 1;
		} else {
			return 0;
		}
	}
	
	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		final List<String> segments = uri.getPathSegments();
		final SharedPreferences prefs = getPrefs(segments.get(0));
		final String key = segments.get(1);
		// Unlike delete, update needs the type segment to choose which typed put to call.
		final String type = segments.get(2);
		
		if(TYPE_STRING.equals(type)){
			prefs.edit().putString(key, values.getAsString(FIELD_VALUE)).apply();
		} else if(TYPE_INT.equals(type)){
			prefs.edit().putInt(key, values.getAsInteger(FIELD_VALUE)).apply();
		} else if(TYPE_BOOL.equals(type)){
			prefs.edit().putBoolean(key, values.getAsBoolean(FIELD_VALUE)).apply();
		} else if(TYPE_FLOAT.equals(type)){
			prefs.edit().putFloat(key, values.getAsFloat(FIELD_VALUE)).apply();
		} else if(TYPE_LONG.equals(type)){
			prefs.edit().putLong(key, values.getAsLong(FIELD_VALUE)).apply();
		} else {
			throw new IllegalArgumentException("Unsupported value type: "+type);
		}
		return 1;
	}
	
	@Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final List<String> segments = uri.getPathSegments();
		final SharedPreferences prefs = getPrefs(segments.get(0));
		final String key = segments.get(1);
		
		// A two-segment path is an existence check: an empty cursor means the key is present, and
		// null means it is absent.
		if(segments.size() == 2){
			return prefs.contains(key)? emptyCursor() : null;
		} else {
			// A missing key gives null rather than a default, so the caller's own default applies.
			if(!prefs.contains(key)){
				return null;
			}
			final String type = segments.get(2);
			if(TYPE_STRING.equals(type)){
				return newValueCursor(prefs.getString(key, null));
			} else if(TYPE_INT.equals(type)){
				return newValueCursor(prefs.getInt(key, 0));
			} else if(TYPE_BOOL.equals(type)){
				// Booleans go out as 1L or 0L, and ProviderPrefs reads any nonzero long as true.
				return newValueCursor(prefs.getBoolean(key, false) ? 1L : 0L);
			} else if(TYPE_FLOAT.equals(type)){
				return newValueCursor(prefs.getFloat(key, 0F));
			} else if(TYPE_LONG.equals(type)){
				return newValueCursor(prefs.getLong(key, 0L));
			} else {
				throw new IllegalArgumentException("Unsupported value type: "+type);
			}
		}
	}
	
	private SharedPreferences getPrefs(final String pref){
		return getContext().getSharedPreferences(pref, Context.MODE_PRIVATE);
	}
	
	// ===========================================================
    // CURSOR
    // ===========================================================
	
	private static MatrixCursor emptyCursor(){
		return new MatrixCursor(new String[]{FIELD_VALUE}, 1);
	}
	
	private static <T> MatrixCursor newValueCursor(final T value){
		final MatrixCursor c = emptyCursor();
		c.newRow().add(value);
		return c;
	}
	
	// ===========================================================
    // STATIC
    // ===========================================================
	
	static Uri buildUri(final Context context, final String preference, final String key, final String type){
		return Uri.parse(String.format("content://%s/%s/%s/%s", context.getString(R.string.mpref_auth), preference, key, type));
	}
	
}
