/*
 * Base for tabbed category screens. A subclass's createAdapter fills the adapter field, which
 * drives a ViewPager linked to a TabLayout coloured from the toolbar theme. An optional "where"
 * extra picks the starting tab by title. onPageScrolled records the pager's position, and
 * TouchInterceptor uses it to decide when the swipe-back gesture may take a move from the pager.
 */
package o.o.joey.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.swipeback.ScrollChildChecker;

import com.google.android.material.tabs.TabLayout;

import app.holder.ScrollToTopEvent;

import app.search.CategoryPagerAdapter;

import app.prefs.GeneralPrefs;

import org.greenrobot.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

import app.util5.ColorUtils;

import o.o.joey.R;

public abstract class BaseBBCActivity extends SlidingBaseActivity {
    CategoryPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private String where;
    /**
     * Page index and pixel offset from the latest onPageScrolled call, read by TouchInterceptor.
     */
    int currentPage;
    int pageOffset;

    /**
     * For the pager it reports scrollable unless the pager rests on page 0 with zero offset and dx
     * is 0 or more. Example: page 0, offset 0, dx = 12 gives false; dx = -12 or page 1 gives true.
     * Other views use the default check.
     */
    private class TouchInterceptor extends ScrollChildChecker {
        @Override
        public boolean canScroll(View view, int dx, int dy, int touched) {
            if (view == viewPager) {
                return currentPage != 0 || pageOffset != 0 || dx < 0;
            }
            return super.canScroll(view, dx, dy, touched);
        }
    }

    /**
     * A blank or null "where", or a title not exactly in the adapter's list, leaves the pager on
     * its default page.
     */
    private void selectWhereTab() {
        if (StringUtils.isBlank(where)) {
            return;
        }
        final int position = adapter.getCategoryTitles().indexOf(where);
        if (position == -1) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean isScreenLocked() {
        return GeneralPrefs.getInstance().isOpenLeftdrawerWithBackButton();
    }

    protected abstract void createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readIntentExtras();
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.bbc_activity);
        showMessage(R.string.app_name, R.id.toolbar, true, true);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tab_layout);
        tabLayout.setBackgroundColor(getToolbarTheme().getPrimaryColor());
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Must run before setAdapter, because subclasses assign the adapter field here.
        createAdapter();

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Runs after setupWithViewPager, so the tab strip follows the chosen page.
        selectWhereTab();

        int accentColor = getToolbarTheme().getAccentColor();
        // setTabTextColors takes the normal colour first: unselected tabs use the colour readable
        // on the accent, and the selected tab uses the accent itself, matching the indicator.
        int selectedTabColor = ColorUtils.getTextColorOn(accentColor);
        tabLayout.setSelectedTabIndicatorColor(accentColor);
        tabLayout.setTabTextColors(selectedTabColor, accentColor);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab posts a ScrollToTopEvent.
                EventBus.getDefault().post(new ScrollToTopEvent());
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated on every scroll frame so TouchInterceptor sees the live position.
                currentPage = position;
                pageOffset = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        swipeBack.setOnInterceptMoveEventListener(new TouchInterceptor());

    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        // Without extras, where stays null, which selectWhereTab treats as blank.
        if (extras == null) return;
        where = extras.getString("where", "");
    }

}
