/*
 * Lets the user preview and choose the app's background from several sources: the saved internal
 * image file, a bundled default asset, one of the bundled thumbnails, an image picked through
 * another app, or the system wallpaper. onCreate builds the thumbnail strip from an asset list.
 * onResume loads either the saved choice or a just-picked Uri into the preview. Clicks and menu
 * items replace the preview and record in wallpaperFlags which kind of source it shows. Pressing
 * set either records the preference to use the system wallpaper or writes the preview bitmap as
 * PNG to private storage on a background task, then closes. loadWallpaper and setWindowTransparent
 * are public static, so other activities can render the same background.
 */
package raldezo.material.bg;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.DisplayUtils;
import raldezo.common.utils.PermissionUtils;
import raldezo.material.R;
import raldezo.material.bg.WallpaperLoader.WallpaperLoadListener;
import raldezo.material.settings.UiUtils;
import raldezo.utils.DimensionUtils;
import raldezo.utils.ToastUtils;
import raldezo.utils.io.AssetReader;
import raldezo.utils.io.FileUtils;
import raldezo.utils.pref.Prefs;

public class BackgroundActivity extends AppCompatActivity
	implements ActionMenuView.OnMenuItemClickListener, View.OnClickListener, WallpaperLoadListener {

	// The preview shows the wallpaper that is already saved
	private static final int STATE_SAVED = 1;
	// The preview shows the system wallpaper
	private static final int STATE_SYSTEM = 2;
	// The preview shows a newly chosen image
	private static final int STATE_PICKED = 4;
	/**
	 * Bitmask of STATE_ values for what the preview currently shows; STATE_SAVED | STATE_SYSTEM
	 * (3) means the saved choice is itself the system wallpaper. The set button reads it to decide
	 * whether to save a bitmap.
	 */
	private int wallpaperFlags;
	private GestureImageView previewView;
	/**
	 * Uri.EMPTY is a sentinel for the first onResume (load the saved choice), any other non-null
	 * value is a picked image waiting to load, and null means nothing is pending.
	 */
	private Uri pickedUri;
	private final int pickRequestCode = 1;
	private final int permissionRequestCode = 1;

	/**
	 * Name of the private file holding the chosen background as PNG; if it exists it wins over
	 * every other source.
	 */
	private static final String INTERNAL_WALLPAPER_FILE = "WCBQ4wHqHp";
	private static final String KEY_USE_SYS_WP = "use_sys_wp";
	/**
	 * Asset whose text is a semicolon-separated list of bundled background asset names.
	 */
	private static final String INTERNAL_BG_ASSETS = "BGmceJvfNiT2qn7htvcv";

	/**
	 * Passes no listener, so callers get no progress callbacks.
	 */
	public static int loadWallpaper(ImageView target) {
		return loadWallpaper(target, null);
	}

	/**
	 * Tries sources in priority order and returns the matching flags: the internal file, then the
	 * default_wp asset unless that string is empty or use_sys_wp is true, then the system
	 * wallpaper. Example: no file and use_sys_wp true gives STATE_SAVED | STATE_SYSTEM = 3.
	 */
	private static int loadWallpaper(ImageView target,
			WallpaperLoadListener listener) {

		// GestureImageView targets keep their own scale type; plain views are center-cropped to
		// fill.
		if(!(target instanceof GestureImageView)) {
			target.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		Context context = target.getContext();

		int result;
		File internalFile = context.getFileStreamPath(INTERNAL_WALLPAPER_FILE);
		if(internalFile.exists()) {
			WallpaperLoader.loadFile(target, internalFile.getAbsolutePath(), listener);
			result = STATE_SAVED;

		} else if(context.getString(R.string.default_wp).length() != 0 &&
				!Prefs.getBoolean(context, "ui",
				KEY_USE_SYS_WP, false)) {
			loadAsset(context.getString(R.string.default_wp), target, listener);
			result = STATE_SAVED;

		} else {
			applyDefaultWallpaper(target);
			result = STATE_SAVED | STATE_SYSTEM;
		}
		return result;
	}

	/**
	 * Decodes only the centered region whose aspect ratio matches the crop, downsampled, then
	 * scales it to exactly cropWidth by cropHeight. Example: a 2000x1000 source with a 128x128
	 * crop has ratio 2 > 1, so cropPartWidth = 1000, left = 500 and the region is
	 * (500,0,1500,1000). Returns null if the region decode yields nothing.
	 */
	public static Bitmap decodeCropped(InputStream in,
			final int cropWidth, final int cropHeight)
		throws IOException {

		BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
		final int decoderWidth = decoder.getWidth();
		final int decoderHeight = decoder.getHeight();

		Rect cropRect;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		float cropRatio = (float) cropWidth / (float) cropHeight;
		float decoderRatio = (float) decoderWidth / (float) decoderHeight;
		// A wider source loses its sides and keeps full height; otherwise it loses top and bottom.
		// The sample size is taken from the dimension kept in full.
		if(decoderRatio > cropRatio) {
			float cropPartWidth = (cropRatio * decoderHeight);
			float left = (decoderWidth - cropPartWidth) * 0.5f;
			// The far edge is rounded up so the region spans at least cropPartWidth pixels after
			// the left edge is truncated.
			cropRect = new Rect((int) left, 0,
					(int) Math.ceil(left + cropPartWidth), decoderHeight);
			options.inSampleSize = WallpaperLoader.calculateSampleSize(cropHeight, decoderHeight);

		} else {
			float cropPartHeight = (float) cropHeight / cropWidth * decoderWidth;
			float top = (decoderHeight - cropPartHeight) * 0.5f;
			cropRect = new Rect(0, (int) top, decoderWidth,
					(int) Math.ceil(top + cropPartHeight));
			options.inSampleSize = WallpaperLoader.calculateSampleSize(cropWidth, decoderWidth);
		}

		Bitmap bitmap = decoder.decodeRegion(cropRect, options);
		decoder.recycle();
		if(bitmap != null)
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, cropWidth, cropHeight);

		return bitmap;
	}

	/**
	 * With true, the window shows the system wallpaper through a transparent background. With
	 * false, it acts only if that flag is set, restoring the theme's windowBackground.
	 */
	public static void setWindowTransparent(Activity activity, boolean transparent) {
		Window win = activity.getWindow();
		if(transparent) {
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
			win.setBackgroundDrawableResource(android.R.color.transparent);

		} else if((win.getAttributes().flags &
				WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0) {
			win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
			TypedValue typedValue = new TypedValue();
			activity.getTheme().resolveAttribute(android.R.attr.windowBackground,
					typedValue, true);
			// windowBackground may resolve to a color literal with no resource id, so such values
			// are wrapped in a ColorDrawable.
			if(typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT)
				win.setBackgroundDrawable(new ColorDrawable(typedValue.data));
			else
				win.setBackgroundDrawableResource(typedValue.resourceId);
		}
	}

	private ProgressDialog progressDialog;
	/**
	 * One dialog is reused for loading and saving: the first call creates a non-cancelable
	 * indeterminate dialog, and later calls change its message and show it again.
	 */
	private void showProgress(CharSequence msg) {

		if(progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, msg, true, false);

		} else {
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}

	/**
	 * If the asset cannot be opened, loadStream is never called, so the preview stays unchanged
	 * and the listener gets no callback.
	 */
	private static void loadAsset(String asset, ImageView target,
			WallpaperLoadListener listener) {

		Context context = target.getContext();
		try {
			WallpaperLoader.loadStream(target, context.getAssets().open(asset), listener);

		} catch(IOException ignore) {}
	}

	/**
	 * Returns null when the list cannot be read; onCreate then skips the thumbnail strip.
	 */
	private static String[] loadAssetList(Context context) {
		String[] list = null;
		try {
			list = AssetReader.readAssetText(context, INTERNAL_BG_ASSETS).split(";");

		} catch(IOException ignore) {}
		return list;
	}

	/**
	 * Decodes a 128-pixel square center crop on the calling thread; any failure yields null. The
	 * stream is closed in every case.
	 */
	private static Bitmap loadThumbnail(String asset, Context context) {
		Bitmap thumbnail = null;
		InputStream in = null;
		try {
			final int thumbnailSize = 128;
			in = context.getAssets().open(asset);
			thumbnail = decodeCropped(in, thumbnailSize, thumbnailSize);

		} catch(Exception ignore) {
		} finally {
			FileUtils.closeQuietly(in);
		}
		return thumbnail;
	}

	/**
	 * From KitKat up to before N, a phone with a live wallpaper (non-null getWallpaperInfo) cannot
	 * be drawn as a drawable. So if the target's context is an Activity, the preview is cleared
	 * and the window made transparent to reveal it. Otherwise the static system drawable is used,
	 * or dark gray when there is none.
	 */
	private static void applyDefaultWallpaper(ImageView target) {
		Context context = target.getContext();
		if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&
				!DeviceUtils.isTablet(context)
				&& WallpaperManager.getInstance(context).getWallpaperInfo() != null) {
			if(context instanceof Activity) {
				target.setImageBitmap(null);
				target.setBackgroundColor(Color.TRANSPARENT);

				setWindowTransparent((Activity) context, true);
			}

		} else {
			Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
			if(drawable != null)
				target.setImageDrawable(drawable);
			else
				target.setBackgroundColor(0xFF303030);
		}
	}

	private void hideProgress() {
		try {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

		} catch(Exception ignore) {}
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == R.id.system_wallpaper) {
			applyDefaultWallpaper(previewView);
			int flags = STATE_SYSTEM;
			// STATE_SAVED is added only when the saved choice would itself be the system
			// wallpaper, mirroring the third branch of loadWallpaper.
			if(!getFileStreamPath(INTERNAL_WALLPAPER_FILE).exists() &&
				(getString(R.string.default_wp).length() == 0 ||
					Prefs.getBoolean(this, "ui",
					KEY_USE_SYS_WP, false)))
				flags |= STATE_SAVED;
			wallpaperFlags = flags;

		} else if(itemId == R.id.app_wallpaper &&
				// Reload the saved wallpaper unless it is already shown
				(wallpaperFlags & STATE_SAVED) == 0)
			wallpaperFlags = loadWallpaper(previewView, this);

		// Every item is reported as handled.
		return true;
	}

	@Override
	public final void onLoadStarted() {
		// WallpaperLoader reports load progress through these callbacks, which drive the shared
		// progress dialog.
		showProgress("Loading background...");
	}

	@Override
	public final void onLoadSucceeded() {
		hideProgress();
	}

	@Override
	public final void onLoadFailed() {
		hideProgress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Uri is stored here; onResume, which follows result delivery, does the loading.
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == pickRequestCode && resultCode == RESULT_OK &&
				data != null && data.getData() != null)
			pickedUri = data.getData();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		// Tapping the preview toggles the control panel.
		if(vId == R.id.background) {
			View toggle = findViewById(R.id.toggle_root);
			toggle.setVisibility((toggle.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);

		} else {

			if(vId == R.id.pick) {
				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");

					startActivityForResult(intent, pickRequestCode);

				} catch(ActivityNotFoundException ignore) {
					ToastUtils.showToast(this, "No app found to pick image.");
				}
			} else if(vId == R.id.set) {

				// A static system wallpaper is shown as an image and can be saved
				// like a picked one; a live one is only remembered by the preference.
				boolean saveBitmap = wallpaperFlags == STATE_PICKED ||
					((wallpaperFlags & STATE_SYSTEM) != 0 &&
						(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
						DeviceUtils.isTablet(this) ||
						WallpaperManager.getInstance(this).getWallpaperInfo() == null));

				// Example: flags 3 with a live wallpaper on a KitKat phone give saveBitmap false.
				// The internal file is deleted, because loadWallpaper checks it first, and
				// use_sys_wp is set. With flags 1, the unchanged saved choice, the activity just
				// finishes.
				if(!saveBitmap) {

					if((wallpaperFlags & STATE_SYSTEM) != 0) {
						getFileStreamPath(INTERNAL_WALLPAPER_FILE).delete();

						Prefs.setBoolean(this, "ui",
								KEY_USE_SYS_WP, true);
					}

					finish();

				} else {
					// The bitmap is taken from the preview on the UI thread and written out in the
					// background.
					new SetWallpaperTask().execute(previewView.getBitmap());
				}

			} else {
				// Any other clicked view is a thumbnail whose tag holds its asset name.
				loadAsset((String) v.getTag(), previewView, this);
				wallpaperFlags = STATE_PICKED;
			}
		}
	}

	/**
	 * Shows progress, writes the bitmap off the main thread, then closes the activity on success
	 * or shows a toast on failure.
	 */
	private final class SetWallpaperTask
		extends AsyncTask<Bitmap, Integer, Boolean> {

		/**
		 * Overwrites the internal file; PNG is lossless, so the quality argument has no effect.
		 * Success means no IOException was thrown.
		 */
		private Boolean saveWallpaper(Bitmap... params) {
			FileOutputStream out = null;
			boolean success = false;

			try {
				out = new FileOutputStream(getFileStreamPath(INTERNAL_WALLPAPER_FILE));
				params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
				success = true;

			} catch(IOException e) {
				e.printStackTrace();

			} finally {
				FileUtils.closeQuietly(out);
			}
			return success;
		}

		@Override
		protected final Boolean doInBackground(Bitmap... params) {
			return saveWallpaper(params);
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideProgress();
			if(result)
				finish();
			else
				ToastUtils.showToast(BackgroundActivity.this, "Failed to set background");
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

			showProgress("Setting background...");
		}
	}

	private final class ThumbnailAdapter
		extends RecyclerView.Adapter<ThumbnailHolder> {

		private final String[] assetNames;
		private final int thumbnailSize;

		ThumbnailAdapter(String[] assetNames) {
			this.assetNames = assetNames;
			// Display size comes from resources and is independent of the 128-pixel decode size.
			thumbnailSize = getResources().getDimensionPixelSize(R.dimen.bg_thumbnail_size);
		}

		@Override
		public final int getItemCount() {
			return assetNames.length;
		}

		@Override
		public final BackgroundActivity.ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ThumbnailHolder(new ImageView(parent.getContext()));
		}

		@Override
		public final void onBindViewHolder(ThumbnailHolder vh, int position) {
			Context context = vh.thumbnailView.getContext();

			// onClick reads this tag to load the matching asset.
			vh.thumbnailView.setTag(assetNames[position]);
			vh.thumbnailView.setImageBitmap(loadThumbnail(assetNames[position], context));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);

			final float margin = DimensionUtils.dpToPx(context, 1.f);
			params.topMargin = (int) margin;
			params.bottomMargin = (int) margin;
			params.leftMargin = (int) margin;
			params.rightMargin = (int) margin;
			// The outer edges get doubled margins to match the inner gaps. With 1dp margins, two
			// neighbors sit 2dp apart and the ends also have 2dp.
			if(position == 0)
				params.leftMargin *= 2;

			if(position == assetNames.length - 1)
				params.rightMargin *= 2;

			vh.thumbnailView.setLayoutParams(params);
		}

	}

	private final class ThumbnailHolder
		extends RecyclerView.ViewHolder {

		private ImageView thumbnailView;

		ThumbnailHolder(ImageView view) {
			super(view);

			thumbnailView = view;
			// Thumbnail clicks are routed to the activity's onClick.
			thumbnailView.setOnClickListener(BackgroundActivity.this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Without the grant, the pending Uri is dropped so onResume stops retrying it.
		if(requestCode == permissionRequestCode && (grantResults.length <= 0 ||
				grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			ToastUtils.showToast(this, "Permission denied.");
			pickedUri = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.makeImmersive(this);
		setContentView(R.layout.background);

		// The preview is also the click target that toggles the controls.
		previewView = (GestureImageView) findViewById(R.id.background);
		previewView.setOnClickListener(this);
		// Marks the first onResume so it loads the saved choice.
		pickedUri = Uri.EMPTY;

		String[] assets = loadAssetList(this);
		// The strip is inserted as the first child of toggle_bottom, centered horizontally.
		if(assets != null && assets.length != 0) {
			RecyclerView thumbnailView = new RecyclerView(this);
			ThumbnailAdapter adapter = new ThumbnailAdapter(assets);
			thumbnailView.setAdapter(adapter);
			thumbnailView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			((LinearLayout) findViewById(R.id.toggle_bottom)).addView(thumbnailView, 0, params);
		}
		findViewById(R.id.pick).setOnClickListener(this);
		findViewById(R.id.set).setOnClickListener(this);

		UiUtils.inflateMenu((ActionMenuView) findViewById(R.id.settings),
				R.menu.background, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A reference comparison with the sentinel. Later resumes with null leave the preview
		// alone, so returning from the picker without a result keeps the current image.
		if(pickedUri == Uri.EMPTY) {
			wallpaperFlags = loadWallpaper(previewView, this);
			pickedUri = null;

		} else if(pickedUri != null) {
			try {
				// On SecurityException the Uri stays set, so a later onResume tries again once
				// storage permission is requested.
				WallpaperLoader.loadStream(previewView, getContentResolver().openInputStream(pickedUri), this);
				wallpaperFlags = STATE_PICKED;
				pickedUri = null;

			} catch(FileNotFoundException e) {
				// The picked image cannot be opened: drop it instead of retrying on each resume.
				pickedUri = null;
				ToastUtils.showToast(this, "Cannot open the image");

			} catch(SecurityException e) {

				if(!PermissionUtils.hasAllPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}))
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
			}
		}
	}
}
