/*
 * Shows a tabbed pager with tabs tinted in the theme's colors, inside a swipe-back activity. The
 * page listener records the current page and pixel offset. MoveInterceptor reads those values to
 * tell swipe-back whether the pager can still scroll. A one-time tooltip is posted once the pager
 * is laid out.
 */
package o.o.joey.Activities;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.elmevel.ElmeVelPagerAdapter;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;
import app.swipeback.ScrollChildChecker;

import theme.ThemeCache;
import theme.ThemeColorUtils;

import app.util5.AppUtils;

import com.google.android.material.tabs.TabLayout;

public class ElmeVelActivity extends SlidingBaseActivity {

    /**
     * Reports the pager as unable to scroll only when it rests exactly on page 0 with zero offset
     * and the direction is 0 or positive. Every other pager case claims it can scroll, and other
     * views defer to the base checker.
     */
    private class MoveInterceptor extends ScrollChildChecker {
        @Override
        public boolean canScroll(View v, int direction, int x, int y) {
            if (v == viewPager) {
                if (currentPosition == 0 && positionOffset == 0 && direction >= 0) {
                    return false;
                }
                return true;
            }

            return super.canScroll(v, direction, x, y);
        }
    }

    TabLayout tabLayout;
    ViewPager viewPager;
    ElmeVelPagerAdapter pagerAdapter;
    int currentPosition;
    /**
     * Holds the pixel offset from onPageScrolled, not the float fraction, so 0 means the page is
     * exactly settled.
     */
    int positionOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.comment_alert_activity);
        setupToolbar(R.string.comment_alert_activity_title, R.id.toolbar, true, true);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The tab strip takes the toolbar's primary color, while the text and indicator use the
        // accent color below.
        tabLayout.setBackgroundColor(getToolbarTheme().getPrimaryColor());

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        pagerAdapter = new ElmeVelPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        ColorStateList colorStateList = ThemeColorUtils.createColorStateList(ThemeCache.getThemeForView(tabLayout).getAccentColor());
        tabLayout.setTabTextColors(colorStateList);
        tabLayout.setSelectedTabIndicatorColor(ThemeCache.getThemeForView(tabLayout).getAccentColor());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i) {
                currentPosition = position;
                positionOffset = i;
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Connects the interceptor to the swipe-back layout so horizontal drags reach the pager
        // except at its first page.
        swipeBack.setOnInterceptMoveEventListener(new MoveInterceptor());

        // Posted so the tooltip attaches after the pager has been laid out.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                TutorialMaster.showTooltip(0, viewPager, 0.5f, "TRACK_ACTIVITY", AppUtils.getString2(R.string.track_activity_tutorial), it.sephiroth.android.library.tooltip.Tooltip.Gravity.CENTER, 300, null, false, null);
            }
        });
    }
}
