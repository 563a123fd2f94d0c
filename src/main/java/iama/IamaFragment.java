/*
 * Drawer page for the "IAmA" subreddit that hosts a ViewPager of child pages and binds the
 * activity's tab strip to it. When shown, it sets the action bar title, attaches and decorates the
 * tabs after the next layout pass, and loads subreddit content if the end drawer is open. The
 * options menu routes search to a dialog scoped to the same subreddit.
 */
package iama;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.photoviewer.AbstractDrawerContentFragment;
import app.browser.ViewUtils;

import o.o.joey.R;

import app.comments2.MainPagerAdapter;

import search.SearchHelper;

public class IamaFragment extends AbstractDrawerContentFragment {

    private ViewPager viewPager;
    TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;

    /**
     * Icons are assigned by tab position, so the first page gets the first drawable.
     * setupWithViewPager must run first so the tabs exist, and tinting runs last so it covers the
     * new icons.
     */
    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        int[] imageResId = {
                R.drawable.shape_outline,
                R.drawable.live,
                R.drawable.calendar_clock,
                R.drawable.hot
        };
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(imageResId[i]);
        }
        ViewUtils.tintTabIcons(tabLayout);
    }

    /**
     * The tab layout belongs to the activity, not to this fragment's view, so it is looked up
     * again each time the page is shown.
     */
    private void setupTabsWhenLaidOut() {
        if (getActivity() == null) {
            return;
        }
        tabLayout = (TabLayout) getActivity().findViewById(R.id.sliding_tab_layout);
        ViewTreeObserver viewTreeObserver = tabLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // This dispatch runs before the listener is added, so it does not reach it. The
            // listener fires on the next layout pass and removes itself first, so setupTabs runs
            // once per call; any exception is swallowed.
            viewTreeObserver.dispatchOnGlobalLayout();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupTabs();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    private void setActionBarTitle() {
        // Returns early unless isShownPage(). It is called from both onCreateView and
        // S.
        if (!isShownPage()) {
            return;
        }
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        if (!(fragmentActivity instanceof AppCompatActivity)) {
            return;
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
        if (appCompatActivity.getSupportActionBar() == null) {
            return;
        }
        appCompatActivity.getSupportActionBar().setTitle("IAmA");
    }

    /**
     * Restyles the tab strip on every visibility change, separately from the setup done in
     * onShown.
     */
    @Override
    public void onShownChanged(boolean isUserVisible) {
        super.onShownChanged(isUserVisible);
        ViewUtils.styleTabLayout(tabLayout, true);
    }

    @Override
    protected void onShown() {
        super.onShown();
        setActionBarTitle();
        setupTabsWhenLaidOut();
        // Content loads here only when the end drawer is already open; the setOpenPending override
        // loads it when this page is the shown one.
        if (isEndDrawerOpen()) {
            showSubredditContent("IAmA");
        }
    }

    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        if (isShownPage()) {
            showSubredditContent("IAmA");
        }
    }

    @Override
    public String getContentTitle() {
        return "IAmA";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.iama_fragment, container, false);
        viewPager = (ViewPager) result.findViewById(R.id.viewPager);
        // The child fragment manager ties the pager's pages to this fragment's lifecycle.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        setActionBarTitle();
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            SearchHelper.showSearchDialog(getContext(), "IAmA");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
