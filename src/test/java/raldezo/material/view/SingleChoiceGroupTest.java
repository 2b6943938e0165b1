package raldezo.material.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import raldezo.material.R;

@RunWith(RobolectricTestRunner.class)
public class SingleChoiceGroupTest {

	/**
	 * As the keypad shapes: rows that fit the parent's width, balanced (type 2). 48px items with 8px
	 * gaps: six do not fit in 300px, five would, so two rows of three; the wrapped height holds two rows.
	 */
	@Test
	public void wrappedHeightFollowsTheRowsThatFitTheWidth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SingleChoiceGroupBitmap group = new SingleChoiceGroupBitmap(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.rowType, "2").addAttribute(R.attr.itemSize, "48px").addAttribute(R.attr.itemGap, "8px").build());
		group.setEntries("0", "1", "2", "3", "4", "5");
		FrameLayout parent = new FrameLayout(activity);
		parent.addView(group, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(parent, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
		ShadowLooper.idleMainLooper();

		assertEquals(2 * 48 + 3 * 8, group.getHeight());
	}
}
