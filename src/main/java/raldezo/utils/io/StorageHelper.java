/*
 * Locates files in app-private storage and reads them as text, returning null instead of throwing.
 */
package raldezo.utils.io;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class StorageHelper {

	public static
	File getFileInFilesDir(Context context, String fileName) {
		File dir = context.getFilesDir();
		if (dir == null) return null;
		File file = dir;
		if (!TextUtils.isEmpty(fileName)) file = new File(dir, fileName);
		return file;
	}

	public static
	@Deprecated
	File getFileInDir(String fileName, Context context) {
		File dir = context.getDir(null, Context.MODE_PRIVATE);
		return new File(dir, fileName);
	}

	public static
	String readFileOrNull(Context context, String fileName) {
		String text = null;
		try {
			text = FileUtils.readFileText(getFileInFilesDir(context, fileName));
		} catch (Exception ignored) {
		}
		return text;
	}

}
