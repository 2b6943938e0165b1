package raldezo.gesture.common.editor;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    @Test
    public void opens() {
        EditorActivity a = Robolectric.buildActivity(EditorActivity.class).setup().get();
        assertNotNull(a.clockView);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        a.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(1));
        d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DateTimePanel);
        a.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageEditorDialog);
        a.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(3));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BatteryEditorDialog);
    }
}
