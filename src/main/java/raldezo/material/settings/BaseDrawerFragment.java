package raldezo.material.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import raldezo.material.AppResources.DrawableRes;
import raldezo.material.AppResources.IdRes;
import raldezo.material.AppResources.LayoutRes;
import raldezo.material.AppResources.MenuRes;
import raldezo.material.AppResources.StringRes;
import raldezo.utils.ToastUtils;

public abstract class BaseDrawerFragment extends PreferenceFragment implements
		NavigationView.OnNavigationItemSelectedListener, UiUtils.BackHandler {

	public static interface DrawerCallbacks {
		public void onHomeRequested();

		public void onRefreshRequested();
	}

	public static final class ShortcutDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(getActivity());
			builder.a("Add Lock Now shortcut to home screen?");
			builder.a(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AdminUtils.createShortcut(getActivity(),
							AdminUtils.ShortcutActivity.LOCK, "Lock now",
							DrawableRes.shortcut_lock);
				}
			});
			builder.b((DialogInterface.OnClickListener) null);
			return builder.a();
		}
	}

	private DrawerLayout drawer;

	@Override
	public final boolean onNavigationItemSelected(MenuItem item) {
		onDrawerItemSelected(item);

		drawer.a();
		return true;
	}

	public abstract void onDrawerItemSelected(MenuItem item);

	@Override
	public final boolean onBackPressed() {
		if (drawer.b()) {
			drawer.a();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		getPreferenceManager().setSharedPreferencesName("ui");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuRes.settings, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		android.support.v7.app.e actionBar = (android.support.v7.app.e) getActivity();

		View view = inflater.inflate(LayoutRes.drawer, container, false);
		drawer = (DrawerLayout) view.findViewById(IdRes.drawer);

		Toolbar toolbar = (Toolbar) view.findViewById(IdRes.toolbar);
		actionBar.a(toolbar);

		android.support.v7.app.b toggle = new android.support.v7.app.b(actionBar, drawer,
				toolbar);
		drawer.a(toggle);

		// sync the toggle indicator with the current drawer state
		if (toggle.b.b()) {
			toggle.b(1.0F);
		} else {
			toggle.b(0.0F);
		}
		if (toggle.d) {
			android.support.v7.c.a.b arrow = toggle.c_3;
			int descriptionRes = toggle.b.b() ? toggle.f : toggle.e;
			if (!toggle.h && !toggle.a.c()) {
				Log.w("ActionBarDrawerToggle",
						"DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
				toggle.h = true;
			}
			toggle.a.a(arrow, descriptionRes);
		}

		NavigationView nav = (NavigationView) view.findViewById(IdRes.nav);
		CompoundButton actionView = (CompoundButton) nav.getMenu().findItem(
				IdRes.enable_locker).getActionView();
		if (actionView != null) {
			actionView.setClickable(false);
			actionView.setChecked(true);
		}
		nav.setNavigationItemSelectedListener(this);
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
					com.a.a.a_2.a(e);
				}
				return true;
			}
		}
		FabClickListener listener = new FabClickListener();
		View fab = view.findViewById(IdRes.fab);
		fab.setOnClickListener(listener);
		fab.setOnTouchListener(new LongPressTouchListener(listener, fab));

		ListView list = (ListView) view.findViewById(android.R.id.list);
		fab.getViewTreeObserver().addOnGlobalLayoutListener(
				new ListBottomPaddingListener(fab, list));

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Activity activity = getActivity();
		int id = item.getItemId();

		if (id == IdRes.share) {
			ToastUtils.shareText(activity, getString(StringRes.share_msg));
		} else if (id == IdRes.q_locker) {
			ToastUtils.openRaldeZo((Context) activity);
		}

		return true;
	}

}
