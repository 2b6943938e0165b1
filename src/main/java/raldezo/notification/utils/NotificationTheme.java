/*
 * Gathers the display settings for notification rows from the "ui" preferences and turns them into
 * colors and drawables. Stored text and background colors are used when present. Otherwise the
 * text color is read from a freshly built platform notification, and the background is picked to
 * contrast with it. Both are written back so later instances reuse them. resolveRipple then
 * derives a row selection background from the background's brightness, which applyBackgrounds and
 * applyBackgroundsAndTaps set on a header view and a content view.
 */
package raldezo.notification.utils;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import raldezo.notification.R;
import raldezo.utils.ToastUtils;
import raldezo.utils.pref.Prefs;

public final class NotificationTheme {

    /** 上下文 */
    public Context context;

    /** 通知内容显示级别 */
    public int contentVisibility;
    /** 通知项的点击操作 */
    public int tapMode;
    /** 通知项文本颜色 */
    public int textColor;
    /** 通知项背景颜色 */
    public int backgroundColor;

    /** 通知项的点击选中背景 */
    private Drawable selectableBackground;

    public NotificationTheme(Context context) {
        this.context = context;
        contentVisibility = getContentVisibility(context);
        tapMode = Prefs.getInt(context, "ui", "tap_mode", 0);
        textColor = resolveTextColor(context);
        SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        final int backgroundColor;
        if (prefs.contains("notif_bg_color")) {
            backgroundColor = prefs.getInt("notif_bg_color", 0);
        } else {
            // The computed default is stored only when no value exists, so a color already saved
            // under "notif_bg_color" is always used. resolveTextColor runs a second time here, and
            // by then it reads the value the first call cached in preferences.
            backgroundColor = isDarkColor(resolveTextColor(context)) ? 0x55FFFFFF : 0x88000000;
            prefs.edit()
                    .putInt("notif_bg_color", backgroundColor)
                    .apply();
        }
        this.backgroundColor = backgroundColor;
        // This must run after backgroundColor is set, because the selection background depends on
        // it. If backgroundColor is changed later, resolveRipple has to be called again.
        resolveRipple();
    }

    public static int getContentVisibility(Context context) {
        return Prefs.getInt(context, "ui", "content_visibility", 0);
    }

    /**
     * 判断颜色是否为深色
     */
    private static boolean isDarkColor(int color) {
        // Applies the 0.299/0.587/0.114 luma weights to 0..255 channels. White gives darkness 0
        // and black gives 1. Mid gray 128 gives about 0.498, which counts as light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) +
                0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /**
     * 解析得到通知视图默认文本颜色
     */
    @SuppressWarnings("deprecation")
    private static int resolveTextColor(Context context) {
        SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        final int textColor;
        if (prefs.contains("notif_text_color")) {
            textColor = prefs.getInt("notif_text_color", 0);
        } else {
            // 创建一个标准的通知，然后从视图中提取文本颜色
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle("title");
            builder.setContentText("text");
            Notification notification = builder.build();
            // Inflates the notification's content layout into a throwaway LinearLayout parent, so
            // that its real text styling can be read.
            View notificationView = notification.contentView.apply(context.getApplicationContext(),
                    new LinearLayout(context));
            TextView textView = findTextView(notificationView);
            if (textView != null) {
                textColor = textView.getCurrentTextColor();
            } else {
                // When the layout has no TextView, this falls back to black from Lollipop on and
                // to white before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textColor = Color.BLACK;
                } else {
                    textColor = Color.WHITE;
                }
            }
            // Caching the result avoids building and inflating a notification on later calls.
            prefs.edit().putInt("notif_text_color", textColor).apply();
        }
        return textColor;
    }

    /**
     * 查找出视图中的第一个文本视图
     */
    private static TextView findTextView(View view) {
        // Searches depth-first in child order and returns the first TextView found, which may be
        // the view itself. Returns null when there is none.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                TextView tv = findTextView(child);
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }

    /**
     * 根据背景颜色的明暗选用主题，取得可点击项的选中背景
     */
    public final void resolveRipple() {
        int themeId = isDarkColor(backgroundColor) ? R.style.Theme_AppCompat :
                R.style.Theme_AppCompat_Light;
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeId);
        TypedArray a = themedContext.obtainStyledAttributes(new int[] {
                android.R.attr.selectableItemBackground
        });
        int selectableItemBackgroundRes = a.getResourceId(0, 0);
        a.recycle();
        // The attribute resolves against the dark theme for dark backgrounds and against the light
        // theme otherwise. The drawable is kept only as a template for applyBackgrounds.
        selectableBackground = ContextCompat.getDrawable(themedContext, selectableItemBackgroundRes);
    }

    /**
     * 应用主题，设定第一个视图的背景颜色和第二个视图的点击选中背景
     */
    public void applyBackgrounds(View headerView, View contentView) {
        headerView.setBackgroundDrawable(ToastUtils.createColorBackground(context, backgroundColor));
        // A new drawable built from the shared constant state gives each content view its own
        // instance, instead of one drawable shared by all rows.
        contentView.setBackgroundDrawable(selectableBackground.getConstantState().newDrawable());
    }

    /**
     * 应用主题背景，并给第二个视图连接点击监听器
     */
    public void applyBackgroundsAndTaps(View headerView, View contentView,
                                        GestureHelper.TapListener listener) {
        applyBackgrounds(headerView, contentView);
        // The background is applied first, then the gesture handling, which also makes the content
        // view clickable.
        GestureHelper.attachTapListener(contentView, listener);
    }

}
