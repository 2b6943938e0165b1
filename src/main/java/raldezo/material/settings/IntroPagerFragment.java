/*
 * Hosts an intro pager whose pages come from the subclass's createAdapter. Each page selection
 * asks isSwipeable whether swiping is allowed, moves the indicator and records currentPage.
 * ViewPager sends no selection event for the page it opens on, so a posted runnable replays
 * onPageSelected for currentPage after the view is built.
 */
package raldezo.material.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import raldezo.material.R;
import raldezo.material.view.SwipeableViewPager;
import raldezo.password.Indicator;

public abstract class IntroPagerFragment extends Fragment implements
		ViewPager.OnPageChangeListener {

	public static final String TAG = IntroPagerFragment.class.getSimpleName();

	protected SwipeableViewPager pager;
	private Indicator indicator;
	/**
	 * Starts at 0, so the first replay applies the settings for the first page.
	 */
	private int currentPage;

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	// called when a page is selected
	@Override
	public final void onPageSelected(int pos) {
		pager.setSwipeable(isSwipeable(pos, pager.getContext()));
		indicator.setProgress(pos);
		currentPage = pos;
	}

	public abstract boolean isSwipeable(int pos, Context context);

	public abstract PagerAdapter createAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.setStatusBarColor(getActivity(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.intro, container, false);
		pager = (SwipeableViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(createAdapter());
		pager.addOnPageChangeListener(this);

		// The runnable runs after onCreateView returns, when indicator has been assigned below. A
		// direct call here would reach a null indicator.
		pager.post(new Runnable() {
			@Override
			public void run() {
				IntroPagerFragment.this.onPageSelected(currentPage);
			}
		});

		indicator = (Indicator) view.findViewById(R.id.indicator);
		// The maximum is the page count and the progress is the page index, so with 3 pages the
		// indicator goes from 0 to 2.
		indicator.setMax(pager.getAdapter().getCount());

		return view;
	}

}
