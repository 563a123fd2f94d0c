/*
 * Drawer page titled "IAmA" that shows a ViewPager backed by MainPagerAdapter. The page's tabs
 * live in the host activity's sliding tab layout, not in this fragment's own view. onCreateView
 * builds the pager. Each time the page is shown, onShown sets the action bar title and binds the
 * activity's tabs to the pager after the next layout pass. It also opens the "IAmA" subreddit
 * content when the end drawer is open or an open is pending. The tabs field is only set once
 * bindTabLayout has run.
 */
package app.ui;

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

import app.photoviewer.CommentPagerFragment;

import o.o.joey.R;

import app.comments2.MainPagerAdapter;

import search.SearchHelper;

public class TabbedPagerFragment extends AbstractDrawerContentFragment {
    private MainPagerAdapter adapter;
    TabLayout tabs;
    private ViewPager pager;

    private void bindTabLayout() {
        // Without an attached activity there is no tab layout to bind.
        if (getActivity() == null) return;
        tabs = (TabLayout) getActivity().findViewById(R.id.sliding_tab_layout);
        ViewTreeObserver observer = tabs.getViewTreeObserver();
        if (observer.isAlive()) {
            // Fires the listeners already registered at once. The new listener then waits for the
            // next layout pass and removes itself first, so setupTabs runs once per bind.
            observer.dispatchOnGlobalLayout();
            // Set up the tabs once the tab layout has been laid out
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        tabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupTabs();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }


    private void setupTabs() {
        // Creates one tab per adapter page. Icons are picked by tab index from a four-entry array,
        // so the adapter must supply no more than four pages.
        tabs.setupWithViewPager(pager);
        int[] iconList = new int[]{R.drawable.shape_outline, R.drawable.live,
                R.drawable.calendar_clock, R.drawable.hot};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setIcon(iconList[i]);
        }
        CommentPagerFragment.tintTabIcons(tabs);
    }

    /**
     * Despite its name, this only sets the action bar title, and only when this fragment is the
     * page currently shown.
     */
    private void logScreenView() {
        if (!isShownPage()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof AppCompatActivity)) {
            return;
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        if (appCompatActivity.getSupportActionBar() == null) {
            return;
        }
        appCompatActivity.getSupportActionBar().setTitle("IAmA");
    }

    @Override
    public String getContentTitle() {
        return "IAmA";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the search item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.iama_fragment, container, false);
        this.pager = (ViewPager) fragmentView.findViewById(R.id.viewPager);
        // The child fragment manager keeps the pager's page fragments nested inside this
        // fragment's lifecycle.
        adapter = new MainPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Does nothing unless the init check passes and the host is an AppCompatActivity whose
        // getSupportActionBar() is non-null.
        logScreenView();
        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Opens search scoped to "IAmA" and consumes the click; other items go to the
                // superclass.
                SearchHelper.showSearchDialog(getContext(), "IAmA");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        logScreenView();
        // The tabs are rebound on every show because the tab layout belongs to the activity and
        // may have been taken over by another page.
        bindTabLayout();
        if (isEndDrawerOpen()) {
            showSubredditContent("IAmA");
        }
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        // Restyles the activity tab layout stored by bindTabLayout whenever visibility changes.
        CommentPagerFragment.styleTabLayout(tabs, true);
    }

    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        // A pending open shows the content immediately only when this is the page currently shown.
        if (isShownPage()) {
            showSubredditContent("IAmA");
        }
    }

}
