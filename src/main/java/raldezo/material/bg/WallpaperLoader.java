package raldezo.material.bg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import raldezo.utils.io.FileUtils;

/**
 * Decodes a wallpaper file or stream off the main thread, sampled down to the size of the
 * target view, and sets it on the view.
 */
public final class WallpaperLoader extends AsyncTask<Void, Void, Bitmap> {

	public interface WallpaperLoadListener {
		void onLoadStarted();

		void onLoadSucceeded();

		void onLoadFailed();
	}

	private final ImageView target;
	private final String path;
	private final InputStream in;
	private final WallpaperLoadListener listener;
	private final int width;
	private final int height;

	private WallpaperLoader(ImageView target, String path, InputStream in, WallpaperLoadListener listener) {
		this.target = target;
		this.path = path;
		this.in = in;
		this.listener = listener;
		DisplayMetrics dm = target.getResources().getDisplayMetrics();
		width = target.getWidth() > 0 ? target.getWidth() : dm.widthPixels;
		height = target.getHeight() > 0 ? target.getHeight() : dm.heightPixels;
	}

	public static void loadFile(ImageView target, String path, WallpaperLoadListener listener) {
		start(new WallpaperLoader(target, path, null, listener));
	}

	public static void loadStream(ImageView target, InputStream in, WallpaperLoadListener listener) {
		start(new WallpaperLoader(target, null, in, listener));
	}

	private static void start(WallpaperLoader loader) {
		if (loader.listener != null)
			loader.listener.onLoadStarted();
		loader.execute();
	}

	/** The largest power of two that keeps {@code actual / sampleSize} at least {@code target}. */
	public static int calculateSampleSize(int target, int actual) {
		int sampleSize = 1;
		if (target > 0) {
			while (actual / (sampleSize * 2) >= target)
				sampleSize *= 2;
		}
		return sampleSize;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			byte[] data = null;
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				data = out.toByteArray();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(data, options);
			// The image still covers the view on both axes after sampling.
			options.inSampleSize = Math.min(calculateSampleSize(width, options.outWidth),
					calculateSampleSize(height, options.outHeight));
			options.inJustDecodeBounds = false;
			return decode(data, options);
		} catch (IOException | OutOfMemoryError e) {
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	private Bitmap decode(byte[] data, BitmapFactory.Options options) {
		return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
				: BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null)
			target.setImageBitmap(bitmap);
		if (listener != null) {
			if (bitmap != null)
				listener.onLoadSucceeded();
			else
				listener.onLoadFailed();
		}
	}
}
