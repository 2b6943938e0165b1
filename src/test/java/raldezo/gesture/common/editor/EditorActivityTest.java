package raldezo.gesture.common.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import raldezo.gesture.common.R;
import raldezo.material.preferences.ColorPickerDialog;
import raldezo.material.view.SingleChoiceGroup;
import raldezo.notification.NotificationService;
import raldezo.utils.DimensionUtils;
import raldezo.utils.pref.Prefs;

/** The lock-screen editor: each panel control saves its "ui" setting, and a reopened editor shows it. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.setBoolean(app, "ui", "edit_help_shown", true);
    }

    private static EditorActivity open() {
        EditorActivity a = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Picks an entry of the editor's own overflow menu and returns the dialog it shows. */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T menu(EditorActivity a, int id) {
        ((ActionMenuView) a.findViewById(R.id.settings)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
        return (T) ShadowDialog.getLatestDialog();
    }

    private static MotionEvent ev(int action, float x, float y) {
        return MotionEvent.obtain(0, 10, action, x, y, 0);
    }

    /** A short press on a size stepper: one step, saved on release. */
    private static void press(View v) {
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 1));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 1, 1));
    }

    /** Moves past the 10 px slop (where the drag starts), then by dx, dy; a layout pass follows each event. */
    private static void drag(View v, int dx, int dy) {
        float[][] path = {{100, 100}, {106, 106}, {106 + dx, 106 + dy}, {106 + dx, 106 + dy}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(ev(actions[i], path[i][0], path[i][1]));
            ShadowLooper.idleMainLooper();
        }
    }

    private SharedPreferences ui() {
        return Prefs.getPrefs(app, "ui");
    }

    private static void pickColor(int color) {
        ((ColorPickerDialog) ShadowDialog.getLatestDialog()).listener.onColorSelected(color);
    }

    private static RelativeLayout.LayoutParams lp(View v) {
        return (RelativeLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void helpIsShownOnFirstOpenOnly() {
        Prefs.remove(app, "ui", "edit_help_shown");
        open();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ui().getBoolean("edit_help_shown", false));

        int shown = ShadowDialog.getShownDialogs().size();
        open();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tapOnClockOpensDateTimePanel() {
        EditorActivity a = open();
        View clock = a.clockView;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        clock.dispatchTouchEvent(down);
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DateTimePanel);
    }

    @Test
    public void dateTimePanelSavesEachControlAndEditorReadsThemBack() {
        EditorActivity a = open();
        assertTrue(a.clockView.getShowTime() && a.clockView.getShowDate());
        DateTimePanel p = menu(a, 1);

        ((SingleChoiceGroup) p.findViewById(R.id.timePosition)).setSelectedEntry("l");
        ((SingleChoiceGroup) p.findViewById(R.id.dtAlignment)).setSelectedEntry("e");
        p.findViewById(R.id.dt_shadow).performClick();
        p.findViewById(R.id.time_format).performClick();
        Spinner format = (Spinner) p.findViewById(R.id.date_format);
        format.setSelection(1);
        ShadowLooper.idleMainLooper();
        float time = UiPrefs.getTimeSize(app), date = UiPrefs.getDateSize(app);
        press(p.findViewById(R.id.time_inc));
        press(p.findViewById(R.id.date_dec));
        p.findViewById(R.id.time_color).performClick();
        pickColor(0xFF112233);
        p.findViewById(R.id.date_color).performClick();
        pickColor(0xFF445566);
        p.findViewById(R.id.time_font).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FontPickerDialog);
        a.onFontSelected(606132, "Serif.ttf");
        p.findViewById(R.id.toggle_date).performClick();

        assertEquals("l", ui().getString("t_rel_pos", null));
        assertEquals("e", ui().getString("dt_align", null));
        assertFalse(ui().getBoolean("dt_sdw", true));
        assertTrue(ui().getBoolean("time_format", false));
        assertEquals("1", ui().getString("date_format2", null));
        assertEquals(time + 1, ui().getFloat("time_size", 0), 0);
        assertEquals(date - 1, ui().getFloat("date_size", 0), 0);
        assertEquals(0xFF445566, ui().getInt("date_color", 0));
        assertEquals("Serif.ttf", UiPrefs.getDateFont(app));
        assertFalse(ui().getBoolean("show_date", true));
        assertFalse(a.clockView.getShowDate());

        EditorActivity b = open();
        assertTrue(b.clockView.getShowTime());
        assertFalse(b.clockView.getShowDate());
        assertEquals(0xFF112233, b.clockView.getTimeColor());
        DateTimePanel q = menu(b, 1);
        assertTrue(((CheckBox) q.findViewById(R.id.time_format)).isChecked());
        assertFalse(((CheckBox) q.findViewById(R.id.dt_shadow)).isChecked());
        assertFalse(((CompoundButton) q.findViewById(R.id.toggle_date)).isChecked());
        assertFalse(q.findViewById(R.id.date_format).isEnabled());
        assertEquals(1, ((Spinner) q.findViewById(R.id.date_format)).getSelectedItemPosition());

        // hiding both parts drops the clock; showing the time builds it again
        q.findViewById(R.id.toggle_time).performClick();
        assertNull(b.clockView);
        q.findViewById(R.id.toggle_time).performClick();
        assertTrue(b.clockView.getShowTime() && b.clockView.getParent() != null);
    }

    @Test
    public void messagePanelSavesEachControlAndEditorReadsThemBack() {
        EditorActivity a = open();
        assertEquals(app.getString(R.string.app_desc_slide), a.messageView.getText().toString());
        MessageEditorDialog p = menu(a, 2);

        ((EditText) p.findViewById(R.id.slider)).setText("Hello there");
        p.findViewById(R.id.msg_ok).performClick();
        ((SingleChoiceGroup) p.findViewById(R.id.msg_align)).setSelectedEntry(Gravity.RIGHT);
        p.findViewById(R.id.msg_shadow).performClick();
        float size = UiPrefs.getSliderSize(app);
        press(p.findViewById(R.id.msg_inc));
        p.findViewById(R.id.msg_color).performClick();
        pickColor(0xFF00FF00);
        a.onFontSelected(606133, "Mono.ttf");

        assertEquals("Hello there", a.messageView.getText().toString());
        assertEquals(Gravity.RIGHT, ui().getInt("msg_aln", 0));
        assertFalse(ui().getBoolean("msg_sdw", true));
        assertEquals(size + 1, ui().getFloat("slider_size", 0), 0);
        assertEquals("Mono.ttf", UiPrefs.getMessageFont(app));

        EditorActivity b = open();
        TextView m = b.messageView;
        assertEquals("Hello there", m.getText().toString());
        assertEquals(0xFF00FF00, m.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, m.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(0f, m.getShadowRadius(), 0);
        assertEquals(DimensionUtils.spToPx(app, size + 1), m.getTextSize(), 0.5f);

        MessageEditorDialog q = menu(b, 2);
        q.findViewById(R.id.toggle).performClick();
        assertNull(b.messageView);
        assertFalse(UiPrefs.isMessageShown(app));
        assertNull(open().messageView);
    }

    @Test
    public void batteryPanelShowsSizesAndResetsTheBattery() {
        EditorActivity a = open();
        assertNull(a.getBatteryView());
        BatteryEditorDialog p = menu(a, 3);
        p.findViewById(R.id.toggle).performClick();
        assertTrue(UiPrefs.isBatteryShown(app));
        assertNotNull(a.getBatteryView());

        // 48 dp grows in 8 dp steps and stops at 72
        for (int i = 0; i < 4; i++) {
            press(p.findViewById(R.id.inc));
        }
        assertEquals(72f, ui().getFloat("battery_size", 0), 0);

        drag(a.getBatteryView(), 40, -60);
        assertTrue(ui().contains("battery_x") && ui().contains("battery_y"));
        p.findViewById(R.id.reset_position).performClick();
        assertFalse(ui().contains("battery_x") || ui().contains("battery_y"));
        assertEquals(0, lp(a.getBatteryView()).leftMargin);
        assertTrue(lp(a.getBatteryView()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);

        EditorActivity b = open();
        View bv = b.getBatteryView();
        assertEquals((int) Math.ceil(DimensionUtils.dpToPx(app, 72)) + bv.getPaddingTop() + bv.getPaddingBottom(),
                bv.getMeasuredHeight());
    }

    @Test
    public void draggedClockSnapsToTheNearerEdgeAndCentringUndoesIt() {
        EditorActivity a = open();
        View clock = a.clockView;
        int parentW = ((View) clock.getParent()).getWidth();
        int w = clock.getWidth();

        drag(clock, -80, 30);
        assertEquals("l" + lp(clock).leftMargin, ui().getString("dtx", null));
        assertEquals(String.valueOf(lp(clock).topMargin), ui().getString("dty", null));
        assertEquals((parentW - w) / 2 - 80, clock.getLeft(), 1);

        drag(clock, 2 * 80, 0);
        String dtx = ui().getString("dtx", null);
        assertTrue(dtx, dtx.startsWith("r"));
        assertEquals(parentW - w - clock.getLeft(), Integer.parseInt(dtx.substring(1)));

        EditorActivity b = open();
        assertTrue(lp(b.clockView).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertEquals(Integer.parseInt(dtx.substring(1)), lp(b.clockView).rightMargin);

        DateTimePanel p = menu(b, 1);
        p.findViewById(R.id.dt_center_h).performClick();
        p.findViewById(R.id.dt_center_v).performClick();
        assertFalse(ui().contains("dtx"));
        assertEquals("", ui().getString("dty", null));
        RelativeLayout.LayoutParams c = lp(open().clockView);
        assertTrue(c.getRules()[RelativeLayout.CENTER_HORIZONTAL] != 0);
        assertTrue(c.getRules()[RelativeLayout.CENTER_VERTICAL] != 0);
    }

    @Test
    public void draggedMessageKeepsItsPlaceUntilCentred() {
        EditorActivity a = open();
        drag(a.messageView, 0, -100);
        int y = lp(a.messageView).topMargin;
        assertEquals(y, ui().getInt("msg_y", -1));

        TextView m = open().messageView;
        assertEquals(y, lp(m).topMargin);
        assertEquals(0, lp(m).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        MessageEditorDialog p = menu(a, 2);
        p.findViewById(R.id.msg_center_v).performClick();
        p.findViewById(R.id.msg_center_h).performClick();
        RelativeLayout.LayoutParams c = lp(open().messageView);
        assertTrue(c.getRules()[RelativeLayout.CENTER_VERTICAL] != 0);
        assertTrue(c.getRules()[RelativeLayout.CENTER_HORIZONTAL] != 0);
    }

    @Test
    public void notificationAreaNeedsListenerAccessThenGetsTheLargestFreeGap() {
        // the support library keeps the last access it read while the setting is unset, so it is set here
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        EditorActivity a = open();
        menu(a, 4);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(a).getNextStartedActivity().getAction());
        assertNull(UiPrefs.getLayoutInts(app));

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationService.class.getName());
        EditorActivity b = open();
        int[] bounds = UiPrefs.getLayoutInts(app);
        assertNotNull(bounds);
        RelativeLayout root = (RelativeLayout) b.findViewById(R.id.root);
        int margin = app.getResources().getDimensionPixelSize(R.dimen.default_app_notif_h_margin);
        assertEquals(margin, bounds[0]);
        assertEquals(root.getWidth() - 2 * margin, bounds[2]);
        // the clock sits on top and the message at the bottom: the area fills the gap between them
        assertEquals(b.clockView.getBottom(), bounds[1]);
        assertEquals(b.messageView.getTop() - b.clockView.getBottom(), bounds[3]);

        // menu entry 4 now opens the frame; its left edge is dragged, but stops the minimum size short of the right
        menu(b, 4);
        ResizableBoundsView frame = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ResizableBoundsView) frame = (ResizableBoundsView) root.getChildAt(i);
        }
        assertNotNull(frame);
        ShadowLooper.idleMainLooper();
        assertEquals(b.overlay.previewFrame.getBottom(), root.getChildAt(root.indexOfChild(frame) + 1).getTop()); // the edit panel sits below
        float y = bounds[1] + bounds[3] / 2f, min = DimensionUtils.dpToPx(app, 112);
        frame.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, margin, y));
        frame.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, margin + 500, y));
        frame.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, margin + 500, y));
        int right = margin + bounds[2];
        assertEquals((int) (right - min), UiPrefs.getLayoutInts(app)[0]);
        assertEquals((int) min, UiPrefs.getLayoutInts(app)[2]);
        assertEquals(root.getWidth() - right, UiPrefs.getLayoutInts(app)[4]);

        RelativeLayout.LayoutParams reopened = lp(open().overlay.previewFrame);
        assertEquals((int) (right - min), reopened.leftMargin);
        assertEquals((int) min, reopened.width);
    }
}
