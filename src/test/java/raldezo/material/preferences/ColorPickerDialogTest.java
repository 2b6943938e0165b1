package raldezo.material.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import raldezo.material.R;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

	/** Each seek bar replaces its own byte of the colour; OK hands the colour on, Cancel does not. */
	@Test
	public void channelsEditTheirByteAndOkReportsTheColour() {
		ActivityController<android.support.v7.app.AppCompatActivity> c =
				Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup();
		final int[] picked = {0};
		ColorPickerDialog dialog = new ColorPickerDialog(c.get(), 0x80102030);
		dialog.listener = color -> picked[0] = color;
		dialog.show();

		((SeekBar) dialog.findViewById(R.id.R).findViewById(R.id.progress)).setProgress(0xFF);
		((SeekBar) dialog.findViewById(R.id.A).findViewById(R.id.progress)).setProgress(0x11);
		assertEquals("ff", ((TextView) dialog.findViewById(R.id.R).findViewById(R.id.value)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0x11FF2030, picked[0]);

		picked[0] = 0;
		ColorPickerDialog other = new ColorPickerDialog(c.get(), 0xFF000000);
		other.listener = color -> picked[0] = color;
		other.show();
		other.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, picked[0]);
		assertFalse(other.isShowing());
	}
}
