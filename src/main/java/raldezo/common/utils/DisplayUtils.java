/*
 * Screen and window helpers for the lock screen. addLockerView inflates the locker layout, adds it
 * to the window manager as a system overlay window, and then builds a class named
 * "<package>.Locker" by reflection, giving it the view. getScreenMaxDimension, which relies on
 * getRealDisplaySize, sizes that window so it covers the full physical screen. makeImmersive sets
 * the bar flags for activities, and removeView removes an overlay view without throwing.
 */
package raldezo.common.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import raldezo.common.R;

public final class DisplayUtils {

    /**
     * Returns max dimension of current device real screen size.
     *
     * @param context ctx
     * @return max dim.
     */
    public static int getScreenMaxDimension(@NonNull Context context) {
        Point realSize = getRealDisplaySize(context);
        // For a 1080 x 1920 panel this returns 1920 in either orientation.
        return Math.max(realSize.x, realSize.y);
    }

    public static int getStatusBarHeight(Resources resources) {
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 if the platform dimension can't be found.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static ViewGroup addLockerView(Context context, boolean useSystemWindow) {
        ViewGroup lockerView = (ViewGroup)View.inflate(context, R.layout.locker, null);
        WindowManager windowManager = DisplayUtils.getWindowManager(context);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.format = PixelFormat.TRANSPARENT;
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (useSystemWindow) {
            // On this path, versions below KitKat keep the default window size and flags; only the
            // type, format and orientation are set.
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Using the longer screen side as the height makes the window reach under the
                // navigation bar; on a 1080 x 1920 device it is 1920 px tall from the top.
                lp.height = DisplayUtils.getScreenMaxDimension(context);
                lp.gravity = Gravity.TOP;
                lp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                           | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                           | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                lockerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            // The other path uses the error window type, with flags that let the window be laid
            // out over the whole screen and past its edges.
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                       | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = DisplayUtils.getScreenMaxDimension(context);
                lp.gravity = Gravity.TOP;
            }

            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                lockerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            // The wallpaper is shown behind the locker only on KitKat through Marshmallow, only
            // when the named file is absent from the app's files directory, and only when a live
            // wallpaper is set, since getWallpaperInfo is null for a static one.
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                && !context.getFileStreamPath("WCBQ4wHqHp").exists()) {
                if (WallpaperManager.getInstance(context).getWallpaperInfo() != null)
                    lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
            }
        }

        // The view is attached before the Locker class is built, so that class gets a view that is
        // already showing.
        windowManager.addView(lockerView, lp);

        try {
            String packageName = context.getString(R.string.locker);

            // An empty R.string.locker means the Locker class is looked up in this app's own
            // package.
            if (packageName.isEmpty())
                packageName = context.getPackageName();
            Class.forName(packageName + ".Locker")
                    .getConstructor(ViewGroup.class).newInstance(lockerView);
        } catch (Throwable e) {
            // Any failure, including a missing class or constructor, is passed to Crashlytics.logException;
            // the view is still returned and stays on screen.
            com.crashlytics.android.Crashlytics.logException(e);
        }

        return lockerView;
    }

    public static void makeImmersive(Activity activity) {
        Window w = activity.getWindow();

        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            // Lollipop and later draw transparent system bars and lay the content out under the
            // navigation bar. KitKat uses the translucent bar flags instead.
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.setNavigationBarColor(Color.TRANSPARENT);
            } else {
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else if (!DeviceUtils.isStatusBarShown(activity)) {
            if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT)
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            else
                w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void removeView(Context context, View view) {
        if (view != null) {
            try {
                // A null view is ignored, and errors such as removing a view that isn't attached
                // are passed on instead of thrown.
                getWindowManager(context).removeView(view);
            } catch (Throwable e) {
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }
    }

    /**
     * Returns real size of the screen in pixels.
     */
    public static Point getRealDisplaySize(@NonNull Context context) {
        Display display = getWindowManager(context).getDefaultDisplay();
        Point size = new Point();

        // Jelly Bean MR1 and later have getRealSize. From Ice Cream Sandwich up to that version
        // the raw-size methods are called by reflection, and if they fail, getSize is used, which
        // may leave out the system decoration. Older versions throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                size.x = (Integer) getRawWidth.invoke(display);
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                size.y = (Integer) getRawHeight.invoke(display);
            } catch (Exception e) {
                display.getSize(size);
            }
        } else {
            throw new IllegalArgumentException();
        }

        return size;
    }

    /**
     * Return system window manager.
     */
    public static WindowManager getWindowManager(Context context) {
        return (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

}
