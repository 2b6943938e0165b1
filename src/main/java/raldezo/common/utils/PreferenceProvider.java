package raldezo.common.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import raldezo.common.R;

public class PreferenceProvider extends ContentProvider {
	/**
	 * The argument is used as the preferences file name; callers pass the first URI path segment,
	 * not the provider authority.
	 */
	private SharedPreferences getPreferences(String authority) {
		return getContext().getSharedPreferences(authority, Context.MODE_PRIVATE);
	}

	/**
	 * One-column cursor named value with room for one row; returned empty, it signals only that a
	 * key exists.
	 */
	private static MatrixCursor createValueCursor() {
		return new MatrixCursor(new String[] { "value" }, 1);
	}

	private static MatrixCursor createSingleValueCursor(Object value) {
		MatrixCursor cursor = createValueCursor();
		cursor.newRow().add(value);
		return cursor;
	}
	
	static Uri buildUri(Context context, String table, String name, String type) {
		return Uri.parse(String.format(Locale.US, "content://%s/%s/%s/%s", context.getString(R.string.mpref_auth), table, name, type));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		SharedPreferences prefs = getPreferences(segments.get(0));
		String name = segments.get(1);
		
		if(prefs.contains(name)) {
			prefs.edit().remove(name).commit();
			return 1;
		}
		
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> segments = uri.getPathSegments();
		SharedPreferences prefs = getPreferences(segments.get(0));
		String name = segments.get(1);
		
		// A selection of contains turns the query into an existence check: an empty cursor means
		// the key is present, null means it is absent.
		if("contains".equals(selection)) {
			return prefs.contains(name) ? createValueCursor() : null;
			
		} else if(prefs.contains(name)) {
			String type = segments.get(2);
			
			if("str".equals(type)) {
				return createSingleValueCursor(prefs.getString(name, null));
				
			} else if("int".equals(type)) {
				return createSingleValueCursor(prefs.getInt(name, 0));
				
			} else if("long".equals(type)) {
				return createSingleValueCursor(prefs.getLong(name, 0));
				
			} else if("bool".equals(type)) {
				// Cursors have no boolean column type, so true and false travel as 1 and 0.
				return createSingleValueCursor(prefs.getBoolean(name, false) ? 1L : 0L);
			}
		}
		
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		SharedPreferences prefs = getPreferences(segments.get(0));
		String name = segments.get(1);
		String type = segments.get(2);
		
		// The new value is read from the value entry of the ContentValues; an unrecognised type
		// writes nothing and reports 0 rows.
		if("str".equals(type)) {
			prefs.edit().putString(name, values.getAsString("value")).commit();
			return 1;
			
		} else if("int".equals(type)) {
			prefs.edit().putInt(name, values.getAsInteger("value")).commit();
			return 1;
			
		} else if("long".equals(type)) {
			prefs.edit().putLong(name, values.getAsLong("value")).commit();
			return 1;
			
		} else if("bool".equals(type)) {
			prefs.edit().putBoolean(name, values.getAsBoolean("value")).commit();
			return 1;
		}
		
		return 0;
	}
}
