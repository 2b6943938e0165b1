package raldezo.material.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import raldezo.material.AppResources.IdRes;
import raldezo.material.AppResources.LayoutRes;
import raldezo.material.view.SwipeableViewPager;
import raldezo.password.Indicator;

public abstract class IntroPagerFragment extends Fragment implements
		ViewPager.e {

	public static final String TAG = IntroPagerFragment.class.getSimpleName();

	protected SwipeableViewPager pager;
	private Indicator indicator;
	private int currentPage;

	@Override
	public final void a(int position, float positionOffset) {
	}

	// called when a page is selected
	@Override
	public final void a(int pos) {
		pager.setSwipeable(isSwipeable(pos, pager.getContext()));
		indicator.setProgress(pos);
		currentPage = pos;
	}

	public abstract boolean isSwipeable(int pos, Context context);

	public abstract PagerAdapter createAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.setStatusBarColor2(getActivity(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(LayoutRes.intro, container, false);
		pager = (SwipeableViewPager) view.findViewById(IdRes.pager);
		pager.setAdapter(createAdapter());
		pager.a(this);

		pager.post(new Runnable() {
			@Override
			public void run() {
				IntroPagerFragment.this.a(currentPage);
			}
		});

		indicator = (Indicator) view.findViewById(IdRes.indicator);
		indicator.setMax(pager.getAdapter().a());

		return view;
	}

}
