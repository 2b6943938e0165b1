/*
 * Provides the shared shell for preference screens that sit inside a navigation drawer.
 * onCreateView inflates the drawer layout, makes its toolbar the activity's support action bar,
 * wires a drawer toggle, and routes navigation clicks to onNavigationItemSelected. That method
 * hands the item to the subclass's onDrawerItemSelected and then closes the drawer. The floating
 * button starts the lock on tap and, after a held press tracked by LongPressTouchListener, offers
 * a dialog that adds a home-screen shortcut. The drawer field is set in onCreateView, and
 * onNavigationItemSelected and onBackPressed both read it.
 */
package raldezo.material.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import raldezo.common.LockerService;
import raldezo.common.utils.AdminUtils;
import raldezo.material.R;
import raldezo.utils.ToastUtils;

public abstract class BaseDrawerFragment extends PreferenceFragment implements
		NavigationView.OnNavigationItemSelectedListener, UiUtils.BackHandler {

	public static interface DrawerCallbacks {
		public void onHomeRequested();

		public void onRefreshRequested();
	}

	/**
	 * Android recreates dialog fragments by reflection, so this one must be a public static class.
	 * OK creates the toggle shortcut labelled "Lock now", and Cancel only dismisses the dialog.
	 */
	public static final class ShortcutDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
			builder.setMessage("Add Lock Now shortcut to home screen?");
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AdminUtils.createShortcut(getActivity(),
							AdminUtils.ShortcutActivity.TOGGLE_SHORTCUT_ID, "Lock now",
							R.drawable.shortcut_lock);
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			return builder.create();
		}
	}

	private DrawerLayout drawer;

	@Override
	public final boolean onNavigationItemSelected(MenuItem item) {
		onDrawerItemSelected(item);

		// The drawer closes after every selection, whatever the subclass did with the item, and
		// returning true marks the item as handled.
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	public abstract void onDrawerItemSelected(MenuItem item);

	@Override
	public final boolean onBackPressed() {
		// An open drawer is closed and the back press is consumed. Returning false leaves the
		// press to the caller.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setHasOptionsMenu is needed for onCreateOptionsMenu to be called and inflate the
		// settings menu.
		setHasOptionsMenu(true);
		// All subclasses keep their preferences in the shared-preferences file named "ui" instead
		// of the default one.
		getPreferenceManager().setSharedPreferencesName("ui");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.settings, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The host activity must be an AppCompatActivity; any other host makes this cast throw.
		android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();

		View view = inflater.inflate(R.layout.drawer, container, false);
		drawer = (DrawerLayout) view.findViewById(R.id.drawer);

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		activity.setSupportActionBar(toolbar);

		android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(activity, drawer,
				toolbar, R.string.drawer_open, R.string.drawer_close);
		drawer.addDrawerListener(toggle);

		// sync the toggle indicator with the current drawer state
		toggle.syncState();

		NavigationView nav = (NavigationView) view.findViewById(R.id.nav);
		// The enable_locker item's switch is always shown checked, and setClickable(false) keeps a
		// tap on it from toggling it.
		CompoundButton actionView = (CompoundButton) nav.getMenu().findItem(
				R.id.enable_locker).getActionView();
		if (actionView != null) {
			actionView.setClickable(false);
			actionView.setChecked(true);
		}
		nav.setNavigationItemSelectedListener(this);
		// A null tint list keeps the menu icons in their own colors.
		nav.setItemIconTintList(null);

		class FabClickListener implements View.OnClickListener,
				View.OnLongClickListener {

			@Override
			public void onClick(View v) {
				LockerService.startLock(v.getContext());
			}

			@Override
			public boolean onLongClick(View v) {
				try {
					new ShortcutDialogFragment().show(getFragmentManager(),
							null);
				} catch (Throwable e) {
					com.crashlytics.android.Crashlytics.logException(e);
				}
				return true;
			}
		}
		FabClickListener listener = new FabClickListener();
		View fab = view.findViewById(R.id.fab);
		fab.setOnClickListener(listener);
		// No OnLongClickListener is set on the button. LongPressTouchListener calls performClick
		// on release, which reaches onClick above, and it calls onLongClick itself after its own
		// delay.
		fab.setOnTouchListener(new LongPressTouchListener(listener, fab));

		ListView list = (ListView) view.findViewById(android.R.id.list);
		// Once the button has a size, the list gets bottom padding so its last rows can scroll
		// clear of the button.
		fab.getViewTreeObserver().addOnGlobalLayoutListener(
				new ListBottomPaddingListener(fab, list));

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Activity activity = getActivity();
		int id = item.getItemId();

		if (id == R.id.share) {
			ToastUtils.shareText(activity, getString(R.string.share_msg));
		} else if (id == R.id.q_locker) {
			ToastUtils.openRaldeZo(activity);
		}

		// true is returned for every item, including ids that neither branch handles.
		return true;
	}

}
