/*
 * Sets up the trending tab strip and its pager, which cannot be swiped, and keeps the tabs
 * coloured to the current theme. The constructor links the tabs to the pager, colours them,
 * attaches the TrendingPagerAdapter in a post and registers for theme changes. release detaches
 * the adapter in a post and unregisters. Each page selection tells the new primary fragment to
 * show its page when it is a VisibleFragment.
 */
package app.browse;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import o.o.joey.CustomViews.CustomViewPager;
import o.o.joey.R;

import app.sidebar.TrendingPagerAdapter;
import app.util5.ColorUtils;
import theme.ThemeManager;
import theme.ThemeCache;

public class TrendingTabsController implements ThemeManager.ThemeListener {
    private ViewGroup container;
    private TrendingPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    public TrendingTabsController(ViewGroup container, FragmentActivity activity) {
        // With a null container or activity nothing is set up and all fields stay null; applyTheme
        // and release then skip the views.
        if (container != null && activity != null) {
            this.container = container;
            this.viewPager = container.findViewById(R.id.viewPager_trending);
            this.tabLayout = this.container.findViewById(R.id.tab_layout_trending);
            this.tabLayout.setupWithViewPager(this.viewPager);
            this.applyTheme();
            this.pagerAdapter = new TrendingPagerAdapter(activity.getSupportFragmentManager());
            // The adapter is set in a post, so it is attached after the constructor returns rather
            // than during construction.
            this.viewPager.post(new Runnable() {
                public void run() {
                    TrendingTabsController.this.viewPager.setAdapter(TrendingTabsController.this.pagerAdapter);
                }
            });
            // With swiping turned off, pages change only through the tabs.
            this.viewPager.setPagingEnabled(false);
            this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageSelected(int position) {
                    // Posted so the primary item is read after the selection callback has
                    // returned.
                    TrendingTabsController.this.viewPager.post(new Runnable() {
                        public void run() {
                            Fragment fragment = TrendingTabsController.this.pagerAdapter.getPrimaryItem();
                            if (fragment != null && fragment instanceof androidx.fragment.app.VisibleFragment) {
                                ((androidx.fragment.app.VisibleFragment) fragment).showPage();
                            }
                        }
                    });
                }
            });
            ThemeManager.getInstance().addListener(this);
        }
    }

    private void applyTheme() {
        TabLayout tabs = this.tabLayout;
        if (tabs != null) {
            int accentColor = ThemeCache.getThemeForView(tabs).getAccentColor();
            // The indicator and the selected tab text use the accent colour, unselected text uses
            // a contrast-adjusted accent, and the strip's background is the theme's primary
            // colour.
            int mutedColor = ColorUtils.adjustForContrast(accentColor);
            this.tabLayout.setSelectedTabIndicatorColor(accentColor);
            this.tabLayout.setTabTextColors(mutedColor, accentColor);
            this.tabLayout.setBackgroundColor(ThemeManager.getInstance().getTheme().getPrimaryColor());
        }
    }

    @Override
    public void onThemeChanged(boolean changed) {
        this.applyTheme();
    }

    public void release() {
        View pager = this.viewPager;
        if (pager != null) {
            pager.post(new Runnable() {
                public void run() {
                    try {
                        // The adapter is cleared only if it is still the one this controller set;
                        // any exception is ignored so teardown carries on.
                        if (TrendingTabsController.this.viewPager.getAdapter() == TrendingTabsController.this.pagerAdapter) {
                            TrendingTabsController.this.viewPager.setAdapter(null);
                        }
                    } catch (Exception e) {
                        // detaching the adapter is best effort
                    }

                }
            });
        }

        // Unregistering runs at once, even if the pager was never set up.
        ThemeManager.getInstance().removeListener(this);
    }
}
