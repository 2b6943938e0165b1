/*
 * Gesture setup screen drawn full screen over the wallpaper. onCreate records the status and
 * navigation bar colors on Lollipop and later, onCreateView makes the window immersive and loads
 * the wallpaper into the layout's background view, and onDestroyView undoes the window changes
 * according to the API level. The two saved colors are the only state shared between creation and
 * teardown, so onCreate must run before onDestroyView for the restore to be meaningful.
 */
package raldezo.gesture.common.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.DisplayUtils;
import raldezo.gesture.common.R;
import raldezo.material.bg.BackgroundActivity;

public final class FullscreenGestureFragment extends GestureSetupFragment {

    /**
     * Set in onCreate only on API 21 and above and read only under the same check, so they stay 0
     * and unused on older releases.
     */
    private int savedStatusBarColor, savedNavBarColor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar color getters exist only from Lollipop on.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            Activity activity = getActivity();
            savedStatusBarColor = activity.getWindow().getStatusBarColor();
            savedNavBarColor = activity.getWindow().getNavigationBarColor();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView so the layout exists; it changes the activity's window,
        // which onDestroyView restores.
        DisplayUtils.makeImmersive(getActivity());
        // The background view comes from the gesture_fragment layout inflated by
        // GestureBaseFragment.
        ImageView bg = (ImageView) root.findViewById(R.id.background);
        BackgroundActivity.loadWallpaper(bg);
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        Window window = activity.getWindow();
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // ANDing with the complement clears only that one bit and keeps every other visibility
            // flag.
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility() &
                            // View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            ~0x200);
        } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            // remove flags for translucent status bar and navigation bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            // On releases before KitKat the fullscreen layout state is undone only while
            // DeviceUtils reports the status bar hidden.
            if (!DeviceUtils.isStatusBarShown(activity)) {
                if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                    // Jelly Bean has system UI visibility flags, so the three layout bits are
                    // cleared there; older releases fall back to the window flag.
                    window.getDecorView().setSystemUiVisibility(
                            // layout stable, layout hide navigation and layout fullscreen flags
                            window.getDecorView().getSystemUiVisibility() & ~0x700);
                } else {
                    window.clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }

        // Colors are restored under the same version check that captured them.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            activity.getWindow().setStatusBarColor(savedStatusBarColor);
            activity.getWindow().setNavigationBarColor(savedNavBarColor);
        }
        // Window transparency is switched off last, after the bars are back to normal.
        BackgroundActivity.setWindowTransparent(activity, false);
    }

}
