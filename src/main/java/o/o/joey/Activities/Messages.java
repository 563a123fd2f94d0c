/*
 * Shows message folders as tabs over a ViewPager, colored from the toolbar and view themes.
 * onCreate attaches the adapter before reading extras, so an initial page can be selected, then
 * lets the where_messages extra pick a tab by name. A page-change listener records the scroll
 * position and pixel offset, which ScrollInterceptListener reads to decide when swipe-back may
 * take the gesture from the pager.
 */
package o.o.joey.Activities;

import app.message.MessageFilter;
import app.message.MessagesPagerAdapter;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.swipeback.ScrollChildChecker;

import com.google.android.material.tabs.TabLayout;

import theme.ThemeColorUtils;
import theme.ThemeCache;

import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

public class Messages extends SlidingBaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MessagesPagerAdapter pagerAdapter;
    private String whereMessages;

    int scrollPosition;
    int scrollOffset;

    /**
     * Looks the requested name up in MessageFilter.getNames(). A name at index 2 moves the pager
     * to page 2, while an empty or unknown name leaves the current page.
     */
    private  void selectInitialTab() {
        if(StringUtils.isEmpty(whereMessages)) {
            return;
        }
        int index = MessageFilter.getNames().indexOf(whereMessages);
        if(index != -1) {
            viewPager.setCurrentItem(index);
        }
    }

    private class ScrollInterceptListener extends ScrollChildChecker {
        @Override
        public boolean canScroll(View v, int dx, int x, int y) {
            // For the pager this is false only on the first page at zero offset with a
            // non-negative dx; every other case reports the pager as scrollable.
            if(v == viewPager) {
                return scrollPosition != 0 || scrollOffset != 0 || dx < 0;
            } else {
                return super.canScroll(v, dx, x, y);
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_messages);
        setupToolbar(R.string.messages_title, R.id.toolbar, true, true);

        tabLayout = findViewById(R.id.sliding_tab_layout);
        tabLayout.setBackgroundColor(getToolbarTheme().getPrimaryColor());

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new MessagesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        ColorStateList colorStateList = ThemeColorUtils.createColorStateList(ThemeCache.getThemeForView(tabLayout).getAccentColor());
        tabLayout.setTabTextColors(colorStateList);
        tabLayout.setSelectedTabIndicatorColor(ThemeCache.getThemeForView(tabLayout).getAccentColor());
        readIntentExtras();
        selectInitialTab();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // i1 is the pixel offset within page i.
                scrollPosition = i;
                scrollOffset = i1;
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        swipeBack.setOnInterceptMoveEventListener(new ScrollInterceptListener());
    }

    @Override
    protected void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            return;
        }
        // Only the key's presence matters: it selects page 1, which a matching where_messages name
        // can then override in selectInitialTab.
        if(extras.containsKey("HAS_UNREAD")) {
            viewPager.setCurrentItem(1);
        }
        whereMessages = extras.getString("where_messages", "");
    }
}
