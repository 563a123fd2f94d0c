/*
 * Wires a tab strip to a non-swipeable pager inside the given root, fills the pager with
 * SidebarPagerAdapter pages for one subreddit, and colors the tabs from the current theme. The
 * controller registers itself as a theme listener and restyles the tabs on each theme change.
 * release unregisters it and detaches the adapter.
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
import app.browser.ViewUtils;

public class TrendingTabsController implements ThemeManager.ThemeListener {
    private SidebarPagerAdapter pagerAdapter;
    private ViewGroup root;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    public TrendingTabsController(ViewGroup root, FragmentActivity activity, String subredditName){
        if(root == null || activity == null){
            // With no root or activity, nothing is set up and no theme listener is registered, so
            // release only attempts the listener removal.
            return;
        }
        this.root = root;
        viewPager = (CustomViewPager)root.findViewById(R.id.viewPager_trending);
        tabLayout = (TabLayout)root.findViewById(R.id.tab_layout_trending);

        tabLayout.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor());

        tabLayout.setupWithViewPager(viewPager);

        int accentColor = ThemeCache.getThemeForView(tabLayout).getAccentColor();
        int color = ColorUtils.adjustForContrast(accentColor);
        tabLayout.setSelectedTabIndicatorColor(accentColor);
        // Unselected tabs use a contrast-adjusted form of the accent color; the selected tab and
        // the indicator use the accent itself.
        tabLayout.setTabTextColors(color, accentColor);


        pagerAdapter = new SidebarPagerAdapter(activity.getSupportFragmentManager(), subredditName);
        // The adapter is attached later through the pager's message queue rather than inside the
        // constructor.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setAdapter(pagerAdapter);
            }
        });


        // Swiping is off, so pages change only through the tabs.
        viewPager.setPagingEnabled(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Posted to run after the pager finishes handling the selection. The fragment
                // getPrimaryItem then returns is told it is showing, if it is a VisibleFragment.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        Fragment f = pagerAdapter.getPrimaryItem();
                        if (f != null && f instanceof androidx.fragment.app.VisibleFragment) {
                            ((androidx.fragment.app.VisibleFragment) f).showPage();
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public void onThemeChanged(boolean themeChanged) {
        ViewUtils.styleTabLayout(tabLayout,true);
    }


    public void release(){
        if(viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Cleared only if the pager still holds this controller's adapter, so any
                        // adapter set since is left in place; exceptions are ignored.
                        if (viewPager.getAdapter() == pagerAdapter) {
                            viewPager.setAdapter(null);
                        }
                    }
                    catch (Exception e){

                    }
                }
            });
        }
        ThemeManager.getInstance().removeListener(this);
    }
}
