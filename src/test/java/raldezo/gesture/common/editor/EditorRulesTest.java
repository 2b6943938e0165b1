package raldezo.gesture.common.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import raldezo.gesture.common.battery.BatteryMonitor;
import raldezo.utils.DimensionUtils;
import raldezo.utils.pref.Prefs;

/** Rules under the editor's jobs: where the time sits against the date, the battery level, the default area. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DateTimeView clock(boolean time, boolean date) {
        DateTimeView v = new DateTimeView(app);
        if (time) v.initTimePaint();
        if (date) v.initDatePaint();
        v.startTickers();
        v.measure(0, 0);
        return v;
    }

    /** The text drawn first: the upper or left part. */
    private static String firstDrawn(DateTimeView v) {
        Canvas c = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowCanvas sc = shadowOf(c);
        assertEquals(2, sc.getTextHistoryCount());
        return sc.getDrawnTextEvent(0).text;
    }

    @Test
    public void timeSitsAboveBelowOrBesideTheDate() {
        DateTimeView t = clock(true, false), d = clock(false, true);
        int tw = t.getMeasuredWidth(), th = t.getMeasuredHeight(), dw = d.getMeasuredWidth(), dh = d.getMeasuredHeight();
        int gap = (int) DimensionUtils.dpToPx(app, 8);
        assertTrue(tw != dw && th != dh);

        for (String pos : new String[] {"u", "d", "l", "r"}) {
            Prefs.setString(app, "ui", "t_rel_pos", pos);
            DateTimeView v = clock(true, true);
            boolean stacked = pos.equals("u") || pos.equals("d");
            assertEquals(pos, stacked ? Math.max(tw, dw) : tw + dw + gap, v.getMeasuredWidth());
            assertEquals(pos, stacked ? th + dh + gap : Math.max(th, dh), v.getMeasuredHeight());
            boolean timeFirst = pos.equals("u") || pos.equals("l");
            assertEquals(pos, timeFirst ? v.getTime() : v.getDate(), firstDrawn(v));
        }
    }

    @Test
    public void batteryShowsLevelAndChargingFromBroadcasts() {
        BatteryMonitor m = EditorActivity.createBatteryView(new RelativeLayout(app));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 200)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        m.register();
        assertEquals(0.15f, m.view.getPercent(), 0.001f);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).putExtra("level", 100).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_FULL));
        ShadowLooper.idleMainLooper();
        assertEquals(1f, m.view.getPercent(), 0.001f);

        m.unregister();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).putExtra("level", 5).putExtra("scale", 100));
        ShadowLooper.idleMainLooper();
        assertEquals(1f, m.view.getPercent(), 0.001f);
    }

    @Test
    public void notificationAreaTakesTheMiddleHalfWhenNoGapIsLargeEnough() {
        RelativeLayout root = new RelativeLayout(app);
        root.layout(0, 0, 300, 400);
        int[] b = EditorActivity.computeOverlayBounds(root, null, null);
        assertEquals(100, b[1]);
        assertEquals(200, b[3]);

        // a clock filling all but 100 px at the bottom: too little room above or below it
        View clock = new View(app);
        root.addView(clock);
        clock.layout(0, 0, 300, 300);
        assertEquals(200, EditorActivity.computeOverlayBounds(root, clock, null)[3]);
        clock.layout(0, 0, 300, 100);
        int[] below = EditorActivity.computeOverlayBounds(root, clock, null);
        assertEquals(100, below[1]);
        assertEquals(400 - 48 - 100, below[3]);
    }
}
