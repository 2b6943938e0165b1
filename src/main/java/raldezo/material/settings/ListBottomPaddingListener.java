/*
 * Pads a list's bottom by 70% of another view's height once that view has a nonzero size, then
 * unregisters itself so the work runs once.
 */
package raldezo.material.settings;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

final class ListBottomPaddingListener implements
		ViewTreeObserver.OnGlobalLayoutListener {

	final View view;
	final ListView list;

	ListBottomPaddingListener(View view, ListView list) {
		this.view = view;
		this.list = list;
	}

	@Override
	public final void onGlobalLayout() {
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			// With clipping off, rows scroll into the padding. A 56px button gives 56 × 0.7 =
			// 39.2, cast to 39px.
			list.setClipToPadding(false);
			list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			list.setPadding(0, 0, 0, (int) (view.getHeight() * .7));
		}
	}

}
