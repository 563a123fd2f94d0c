/*
 * Sets up the trending tab strip and its pager inside a given container and keeps the tab colors
 * in step with the app theme. The constructor does all setup only when both the container and the
 * activity are non-null. The pager adapter is attached in a posted runnable, and each page
 * selection posts a call to showPage on the pager's primary fragment when it is a VisibleFragment.
 * The controller registers as a theme listener, so release is needed to unregister it and to
 * detach its pager adapter.
 */
package app.sidebar;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import theme.ThemeCache;
import theme.ThemeManager;

import com.google.android.material.tabs.TabLayout;

import o.o.joey.CustomViews.CustomViewPager;
import o.o.joey.R;

import app.util5.ColorUtils;

public class TrendingTabsController2 implements ThemeManager.ThemeListener {
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private TrendingPagerAdapter pagerAdapter;
    private ViewGroup tabContainer;

    public TrendingTabsController2(ViewGroup tabContainer, final FragmentActivity activity) {
        if (tabContainer != null && activity != null) {
            this.tabContainer = tabContainer;
            viewPager = (CustomViewPager) tabContainer.findViewById(R.id.viewPager_trending);
            tabLayout = (TabLayout) this.tabContainer.findViewById(R.id.tab_layout_trending);
            // The tabs are bound to the pager before its adapter exists; the adapter is set later
            // in a posted runnable.
            tabLayout.setupWithViewPager(viewPager);
            updateTabColors();
            pagerAdapter = new TrendingPagerAdapter(activity.getSupportFragmentManager());
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setAdapter(pagerAdapter);
                }
            });
            viewPager.setPagingEnabled(false);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Nothing
                }

                @Override
                public void onPageScrollStateChanged(final int state) {
                    // Nothing
                }

                @Override
                public void onPageSelected(final int position) {
                    // Posted, so getPrimaryItem is read after the current selection handling has
                    // finished.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = pagerAdapter.getPrimaryItem();
                            if (fragment != null && (fragment instanceof androidx.fragment.app.VisibleFragment)) {
                                ((androidx.fragment.app.VisibleFragment)fragment).showPage();
                            }
                        }
                    });
                }
            });

            ThemeManager.getInstance().addListener(this);
        }
    }

    private void updateTabColors() {
        if (tabLayout != null) {
            // Selected tabs use the accent color for the indicator and text, unselected text uses
            // a contrast-adjusted accent, and the background uses the canvas color. tabLayout is
            // null when the constructor skipped setup.
            int accentColor = ThemeCache.getThemeForView(tabLayout).getAccentColor();
            int tabColor = ColorUtils.adjustForContrast(accentColor);
            tabLayout.setSelectedTabIndicatorColor(accentColor);
            tabLayout.setTabTextColors(tabColor, accentColor);
            tabLayout.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getCanvasColor());
        }
    }

    @Override
    public void onThemeChanged(boolean changed) {
        updateTabColors();
    }

    public void release() {
        // viewPager is null when the constructor skipped setup; the theme listener is removed in
        // either case.
        if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Detaches only if the pager still holds this controller's adapter, so an
                        // adapter set by other code stays in place.
                        if (viewPager.getAdapter() == pagerAdapter) {
                            viewPager.setAdapter(null);
                        }
                    } catch (Exception e) {
                        // failures while detaching the adapter are ignored
                    }
                }
            });

        }
        // The listener is removed at once, while the adapter detach waits for the posted runnable.
        ThemeManager.getInstance().removeListener(this);
    }
}
