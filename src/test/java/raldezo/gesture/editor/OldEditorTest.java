package raldezo.gesture.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import raldezo.gesture.R;
import raldezo.gesture.common.editor.DateTimeView;
import raldezo.utils.pref.Prefs;

/** The old editor screen opens on the running editor's layout, and its menu opens a panel that saves. */
@RunWith(RobolectricTestRunner.class)
public class OldEditorTest {
    @Test
    public void opensAndDateTimePanelSavesSize() {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.time) instanceof DateTimeView);
        assertTrue(activity.findViewById(R.id.slider).isShown());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.time));
        ShadowLooper.idleMainLooper();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        float before = Prefs.getFloat(activity, "ui", "time_size", -1f);
        View plus = ((ViewGroup) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0)).findViewWithTag(1);
        plus.performClick();
        assertEquals(activity.getResources().getInteger(R.integer.default_time_size) + 1f,
                Prefs.getFloat(activity, "ui", "time_size", -1f), 0.01f);
        assertEquals(-1f, before, 0f);
    }
}
