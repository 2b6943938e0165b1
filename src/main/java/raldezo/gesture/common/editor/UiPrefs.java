/*
 * Static getters and setters over the "ui" preference store for the lock screen editor. They cover
 * which elements are shown, the fonts, sizes, formats, alignments and shadows for time, date,
 * message and battery, plus saved positions and layout numbers. The size getters share
 * getSizePref, where an unset value falls back to an integer resource. getMessage falls back to a
 * default description when no text is stored.
 */
package raldezo.gesture.common.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Locale;

import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.utils.pref.Prefs;

public final class UiPrefs {
    /**
     * Never returns zero or less: 5 gives 4, while 1 and 0.5 are returned unchanged.
     */
    static float decrementSize(final float size) {
        float newSize = size - 1;
        return newSize > 0 ? newSize : size;
    }

    private static float getSizePref(Context c, String key, int defRes) {
        // -1 marks an unset value; any negative stored value also falls back to the integer
        // resource default.
        float size = Prefs.getFloat(c, "ui", key, -1f);
        return size < 0 ? c.getResources().getInteger(defRes) : size;
    }

    //base
    public static boolean isBatteryShown(Context c) {
        return Prefs.getBoolean(c, "ui", "show_battery", false);
    }

    /**
     * Parses a semicolon-separated list, such as "10;20;30;40;50", into ints. It returns null when
     * nothing is stored, and Integer.parseInt throws NumberFormatException on any non-numeric
     * part.
     */
    public static int[] getLayoutInts(Context c) {
        String widoxString = Prefs.getString(c, "ui", "a_n_l", null);
        int[] widox = null;
        if (widoxString != null) {
            String[] sNums = widoxString.split(";");
            widox = new int[sNums.length];
            for (int i = 0; i < sNums.length; i++)
                widox[i] = Integer.parseInt(sNums[i]);
        }
        return widox;
    }

    public static void saveLayoutInts(Context c, int... ints) {
        // Stores exactly the first five values, using Locale.US so the digits stay ASCII for
        // parsing. Fewer than five arguments throw ArrayIndexOutOfBoundsException, and extra ones
        // are ignored.
        Prefs.setString(c, "ui", "a_n_l", String.format(Locale.US,
                "%d;%d;%d;%d;%d", ints[0], ints[1], ints[2], ints[3], ints[4]));
    }

    /**
     * X is saved with a prefix for the edge it is measured from: x = 40 from the right becomes
     * "r40". Y is stored as a plain number.
     */
    static void saveDragPosition(Context c, int x, boolean isXLeftAnchor, int y) {
        Prefs.getPrefs(c, "ui").edit()
                .putString("dtx", (isXLeftAnchor ? 'l' : 'r') + String.valueOf(x))
                .putString("dty", String.valueOf(y))
                .apply();
    }

    static void centerVertically(View v) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Passing 0 removes the bottom-alignment rule, which would otherwise conflict with
        // vertical centering.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        v.setLayoutParams(lp);
    }

    //lock time
    public static boolean isTimeShown(Context c) {
        return Prefs.getBoolean(c, "ui", "show_time", true);
    }

    static boolean isTimeFormat24(Context c) {
        return Prefs.getBoolean(c, "ui", "time_format", false);
    }

    static String getTimeFont(Context c) {
        return Prefs.getString(c, "ui", "time_font", null);
    }

    static float getTimeSize(Context c) {
        return UiPrefs.getSizePref(c, "time_size", R.integer.default_time_size);
    }

    //lock date
    public static boolean isDateShown(Context c) {
        return Prefs.getBoolean(c, "ui", "show_date", true);
    }

    static String getDateFormat(Context c) {
        return Prefs.getString(c, "ui", "date_format2", "0");
    }

    static String getDateFont(Context c) {
        return Prefs.getString(c, "ui", "date_font", null);
    }

    static float getDateSize(Context c) {
        return UiPrefs.getSizePref(c, "date_size", R.integer.default_date_size);
    }

    static String getTimeRelPos(Context c) {
        return Prefs.getString(c, "ui", "t_rel_pos", "u");
    }

    static String getDateAlign(Context c) {
        return Prefs.getString(c, "ui", "dt_align", "c");
    }

    static boolean isDateShadow(Context c) {
        return Prefs.getBoolean(c, "ui", "dt_sdw", true);
    }

    //message
    public static boolean isMessageShown(Context c) {
        return Prefs.getBoolean(c, "ui", "show_message", true);
    }

    static String getMessage(Context c) {
        String message = getSliderMessage(c);

        // A null or empty stored message falls back to one of two default strings, depending on
        // whether gesture unlock is enabled.
        if (message == null || message.isEmpty()) {
            message = c.getString(MainActivity.isGestureEnabled(c) ? R.string.app_desc: R.string.app_desc_slide);
        }

        return message;
    }

    static String getSliderMessage(Context c) {
        return Prefs.getString(c, "ui", "slider_message", null);
    }

    static String getMessageFont(Context c) {
        return Prefs.getString(c, "ui", "msg_font", null);
    }

    static float getSliderSize(Context c) {
        return UiPrefs.getSizePref(c, "slider_size", R.integer.default_slider_size);
    }

    static int getMessageAlign(Context c) {
        // With nothing stored, the message is centered horizontally.
        return Prefs.getInt(c, "ui", "msg_aln", Gravity.CENTER_HORIZONTAL);
    }

    static boolean isMessageShadow(Context c) {
        return Prefs.getBoolean(c, "ui", "msg_sdw", true);
    }

    //battery
    static float getBatterySize(Context c) {
        return UiPrefs.getSizePref(c, "battery_size", R.integer.default_battery_size);
    }
}
