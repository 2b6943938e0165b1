/*
 * Three-page intro pager: page 0 offers gesture setup, page 1 password creation, and page 2 hosts
 * an IntroFragment.IntroPage helper. Swiping past a page is allowed only once its step is done,
 * meaning gesture enabled for page 0 and a saved password for page 1. The action buttons put setup
 * fragments on the back stack; on return onResume re-binds the helper, and the helper's condition
 * sends the pager back to the first unfinished page.
 */
package raldezo.gesture.common.fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.material.settings.IntroFragment;
import raldezo.material.settings.IntroPagerFragment;
import raldezo.material.settings.PasswordPageFragment;
import raldezo.material.settings.UiUtils;

public final class GestureIntroFragment extends IntroPagerFragment {

    /**
     * Exists only while page 2 is instantiated: set in instantiateItem and cleared in destroyItem,
     * which is why onResume checks for null.
     */
    private IntroFragment.IntroPage helper;

    @Override
    public final PagerAdapter createAdapter() {
        return new IntroPagerAdapter();
    }

    @Override
    public final boolean isSwipeable(int position, Context context) {
        // Page 2 and any later position are always swipeable.
        boolean allowSlide = true;
        if (position == 0) {
            allowSlide = MainActivity.isGestureEnabled(context);
        } else {
            if (position == 1) {
                allowSlide = PasswordPageFragment.getSavedPassword(context) != null;
            }
        }
        return allowSlide;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (helper != null) {
            helper.bindState();
        }
    }

    final class IntroPagerAdapter extends PagerAdapter {

        private IntroPagerAdapter() {
        }

        private View createIntroView(Context context, int message, int button, boolean
                needGesture, View.OnClickListener clickListener) {
            View root = View.inflate(context, R.layout.intro_page, null);
            ((TextView) root.findViewById(R.id.intro_msg)).setText(message);
            Button b = (Button) root.findViewById(R.id.intro_action);
            b.setText(button);
            if (needGesture) {
                b.setOnClickListener(clickListener);
            } else {
                b.setVisibility(View.GONE);
            }
            return root;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its View, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            View root;
            switch (position) {
                case 1:
                    root = createIntroView(context, R.string.intro_desc_pwd,
                            R.string.intro_action_pwd, PasswordPageFragment.getSavedPassword
                                    (context) == null, new PasswordClickListener(this));
                    break;
                case 2:
                    helper = new IntroFragment.IntroPage(getActivity());
                    helper.condition = new IntroFragment.IntroPage.Condition() {
                        @Override
                        public final boolean check() {
                            // Returns true after moving the pager back and false when both steps
                            // are done; with the gesture enabled but no password, for example, it
                            // moves to page 1 and returns true.
                            if (!MainActivity.isGestureEnabled(context)) {
                                pager.setCurrentItem(0);
                                return true;
                            } else if (PasswordPageFragment.getSavedPassword(context) == null) {
                                pager.setCurrentItem(1);
                                return true;
                            }
                            return false;
                        }
                    };
                    root = helper.createView(LayoutInflater.from(context), container);
                    // Binding right away makes a fresh page reflect the current settings; onResume
                    // binds again after a setup screen returns.
                    helper.bindState();
                    break;
                // Covers position 0, the gesture page.
                default:
                    root = createIntroView(context, R.string.intro_desc_gesture,
                            R.string.intro_action_gesture, !MainActivity.isGestureEnabled(context),
                            new GestureClickListener(this));
                    break;
            }
            // The page view is added to the container and returned as its own key.
            container.addView(root, 0);
            return root;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (position == 2) {
                helper = null;
            }
        }

        @Override
        public final int getCount() {
            // Always three pages.
            return 3;
        }
    }

    /** Opens gesture setup (state 0); the back stack rebuilds the intro page on return. */
    final class GestureClickListener implements View.OnClickListener {

        GestureClickListener(IntroPagerAdapter adapter) {
        }

        @Override
        public final void onClick(View v) {
            // Passing true for menu shows the sensitivity slider on the setup screen.
            UiUtils.replaceFragment(getFragmentManager(), GestureBaseFragment.newInstance(0, true,
                    new FullscreenGestureFragment()), null, true);
        }
    }

    /** Opens the password page for a new password (state 0). */
    final class PasswordClickListener implements View.OnClickListener {

        PasswordClickListener(IntroPagerAdapter adapter) {
        }

        @Override
        public final void onClick(View v) {
            UiUtils.replaceFragment(getFragmentManager(), GestureLockFragment2.newInstance(0,
                    new GestureLockFragment2()), null, true);
        }
    }

}
