package raldezo.material.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import raldezo.material.R;
import raldezo.utils.pref.Prefs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundActivityTest.SystemWallpaper.class)
public class BackgroundActivityTest {

	/**
	 * The system wallpaper. Robolectric's own WallpaperManager shadow does not load on SDK 35
	 * (it names the SDK 36 class WallpaperDescription), so this one stands in for it.
	 */
	@Implements(WallpaperManager.class)
	public static class SystemWallpaper {
		static Bitmap image;
		static boolean live;

		@Implementation
		protected Drawable getDrawable() {
			return image == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), image);
		}

		@Implementation
		protected WallpaperInfo getWallpaperInfo() throws Exception {
			if (!live)
				return null;
			// only tested against null; its real constructor needs an installed wallpaper service
			Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			return (WallpaperInfo) ((sun.misc.Unsafe) f.get(null)).allocateInstance(WallpaperInfo.class);
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<BackgroundActivity> controller;
	private BackgroundActivity activity;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SystemWallpaper.image = Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888);
		SystemWallpaper.live = false;
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File saved() {
		return app.getFileStreamPath("WCBQ4wHqHp");
	}

	private void open() {
		controller = Robolectric.buildActivity(BackgroundActivity.class).setup();
		idle();
		activity = controller.get();
	}

	private static Bitmap shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private void clickMenu(int id) {
		((ActionMenuView) activity.findViewById(R.id.settings)).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	@Test
	public void freshInstallShowsTheAppWallpaper() {
		ImageView target = new ImageView(app);
		assertEquals(1, BackgroundActivity.loadWallpaper(target));
		idle();
		assertEquals(360, shown(target).getWidth());
		assertEquals(ImageView.ScaleType.CENTER_CROP, target.getScaleType());
	}

	@Test
	public void pickPanAndSetSavesTheCropThatLoadWallpaperGivesBack() throws IOException {
		File image = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		open();
		activity.findViewById(R.id.pick).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		controller.pause().stop();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		controller.start().resume();
		idle();

		GestureImageView preview = activity.findViewById(R.id.background);
		GestureImageViewTest.drag(preview, 1000);
		int cropWidth = preview.getBitmap().getWidth();
		assertTrue(cropWidth < 800);
		activity.findViewById(R.id.set).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(cropWidth, BitmapFactory.decodeFile(saved().getPath()).getWidth());

		ImageView target = new ImageView(app);
		assertEquals(1, BackgroundActivity.loadWallpaper(target));
		idle();
		assertEquals(cropWidth, shown(target).getWidth());
	}

	@Test
	public void staticSystemWallpaperIsSavedAndAppWallpaperMenuGoesBack() {
		open();
		GestureImageView preview = activity.findViewById(R.id.background);
		clickMenu(R.id.system_wallpaper);
		assertEquals(640, preview.getBitmap().getWidth());
		clickMenu(R.id.app_wallpaper);
		assertEquals(360, preview.getBitmap().getWidth());

		clickMenu(R.id.system_wallpaper);
		int cropWidth = preview.getBitmap().getWidth();
		activity.findViewById(R.id.set).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(cropWidth, BitmapFactory.decodeFile(saved().getPath()).getWidth());
	}

	/** A live wallpaper cannot be copied: the choice is kept in ui/use_sys_wp and wins over the app wallpaper. */
	@Test
	public void liveSystemWallpaperChoiceIsRemembered() throws IOException {
		SystemWallpaper.live = true;
		new FileOutputStream(saved()).close();
		open();
		clickMenu(R.id.system_wallpaper);
		activity.findViewById(R.id.set).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(saved().exists());
		assertTrue(Prefs.getBoolean(app, "ui", "use_sys_wp", false));

		ImageView target = new ImageView(app);
		assertEquals(3, BackgroundActivity.loadWallpaper(target));
		assertEquals(640, shown(target).getWidth());
	}

	@Test
	public void tapOnThePreviewTogglesTheControls() {
		open();
		View controls = activity.findViewById(R.id.toggle_root);
		View preview = activity.findViewById(R.id.background);
		GestureImageViewTest.touch(preview, android.view.MotionEvent.ACTION_DOWN, 10);
		GestureImageViewTest.touch(preview, android.view.MotionEvent.ACTION_UP, 10);
		assertEquals(View.GONE, controls.getVisibility());
	}
}
