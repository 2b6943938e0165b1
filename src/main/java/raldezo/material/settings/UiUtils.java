/*
 * Static helpers shared by the settings fragments. They style an ActionMenuView and inflate a menu
 * into it, set the status bar color, make a fragment's toolbar the support action bar, and swap a
 * fragment into the content container. popBack goes back and reports RESULT_OK to the target
 * fragment, and BackHandler lets a fragment claim back presses.
 */
package raldezo.material.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import raldezo.material.R;

public final class UiUtils {

	public static Menu popBackMenu(ActionMenuView view,
			ActionMenuView.OnMenuItemClickListener listener) {
		view.setPopupTheme(R.style.ThemePopupMenu);
		view.setOverflowIcon(view.getResources().getDrawable(
				R.drawable.ic_menu));
		view.setOnMenuItemClickListener(listener);

		// The returned menu is the one inflateMenu fills, so the theme, icon and listener are set
		// before any items exist.
		return view.getMenu();
	}

	static void setStatusBarColor(Activity activity, boolean themed) {
		// setStatusBarColor only exists from Lollipop on, so older devices keep their default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(
					themed ? activity.getResources().getColor(R.color.colorTheme)
							: Color.BLACK);
		}
	}

	static void setupToolbar(Fragment fragment, View view, CharSequence title) {
		android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) fragment.getActivity();

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		activity.setSupportActionBar(toolbar);

		android.support.v7.app.ActionBar bar = activity.getDelegate().getSupportActionBar();
		// The title, up arrow and options menu are set only when the activity returns an action
		// bar.
		if (bar != null) {
			bar.setTitle(title);
			bar.setDisplayHomeAsUpEnabled(true);
			fragment.setHasOptionsMenu(true);
		}
	}

	public static void replaceFragment(FragmentManager fm, Fragment fragment,
			String tag, boolean addToBackStack) {
		FragmentTransaction transaction = fm.beginTransaction().replace(
				android.R.id.content, fragment, tag);
		if (addToBackStack) {
			// With the back stack entry, a back press undoes the replace and restores the previous
			// fragment.
			transaction = transaction.addToBackStack(null);
		}
		// commitAllowingStateLoss also works after the activity has saved its state, but the
		// change can be lost if that state is restored.
		transaction.commitAllowingStateLoss();
	}

	public static void inflateMenu(ActionMenuView view, int menuRes,
			ActionMenuView.OnMenuItemClickListener listener) {
		((android.support.v7.app.AppCompatActivity) view.getContext()).getMenuInflater().inflate(
				menuRes, UiUtils.popBackMenu(view, listener));
	}

	public static void popBack(Fragment fragment) {
		// Back is pressed first; the target then gets the fragment's request code with RESULT_OK
		// and no data intent.
		fragment.getActivity().onBackPressed();
		Fragment target = fragment.getTargetFragment();
		if (target != null) {
			target.onActivityResult(fragment.getTargetRequestCode(),
					Activity.RESULT_OK, null);
		}
	}

	public static interface BackHandler {

		public boolean onBackPressed();
	}

}
