/*
 * I/O helpers that read whole files or streams as UTF-8 text, write UTF-8 text to files, and close
 * resources while printing rather than throwing close errors.
 */
package raldezo.utils.io;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	/**
	 * Returns null for a null or missing file; readStreamText closes the stream it opens here.
	 */
	public static String readFileText(File f) throws IOException {
		if (f != null && f.exists()) {
			InputStream stream = new FileInputStream(f);
			return readStreamText(stream);
		}
		return null;
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads 2048-byte chunks until read returns -1, then decodes the whole buffer at once, so
	 * multi-byte characters split across chunks still decode; the stream is closed even when
	 * reading fails.
	 */
	public static String readStreamText(InputStream stream) throws IOException {
		if (stream == null) return null;
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			String charset = "UTF-8";
			for (; ; ) {
				int len = stream.read(buffer, 0, buffer.length);
				if (len == -1) {
					return result.toString(charset);
				}
				result.write(buffer, 0, len);
			}
		} finally {
			closeQuietly(stream);
		}
	}

	/**
	 * A null file does nothing. With createIfNeeded, writing happens only when the parent
	 * directory is absent from the path, exists or can be created, and otherwise skips silently;
	 * append false truncates the file.
	 */
	public static void writeFile(String text, File f, boolean createIfNeeded, boolean append) throws IOException {
		if (f != null) {
			boolean write = true;
			if (createIfNeeded) {
				boolean created = false;
				if (f != null) {
					File parent = f.getParentFile();
					created = parent == null || parent.exists() || parent.mkdirs();
				}
				write = created;
			}
			if (write) {
				OutputStream os = null;
				try {
					os = new FileOutputStream(f, append);
					os.write(text.getBytes("UTF-8"));
				} finally {
					closeQuietly(os);
				}
			}
		}
	}
}
