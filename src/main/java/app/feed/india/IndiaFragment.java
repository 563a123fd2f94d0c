/*
 * Drawer page for the india subreddit. onCreateView attaches a two-page pager, and onShown sets
 * the action bar title, wires the activity's tab strip to that pager after the next layout pass,
 * and shows subreddit content if the end drawer is open. The search menu item opens a search
 * dialog scoped to "india".
 */
package app.feed.india;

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
import search.SearchHelper;

import o.o.joey.R;

public class IndiaFragment extends AbstractDrawerContentFragment {

    private IndiaFragmentPagerAdapter tabAdapter;
    private ViewPager viewPager;
    TabLayout tabLayout;

    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        // Icons are picked by tab position, so this array needs an entry for every pager page.
        // IndiaFragmentPagerAdapter returns two pages, matching the two icons here.
        final int[] imageResId = {R.drawable.hot, R.drawable.shape_outline};
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(imageResId[i]);
        }
        ViewUtils.tintTabIcons(tabLayout);
    }

    private void setupTabLayoutWhenLaid() {
        if (getActivity() == null)
            return;
        // The tab strip belongs to the host activity rather than to this fragment's view, so it is
        // looked up again on each onShown.
        tabLayout = getActivity().findViewById(R.id.sliding_tab_layout);
        final ViewTreeObserver viewTreeObserver = tabLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // Dispatching first notifies the listeners already registered, before the new one
            // below is added.
            viewTreeObserver.dispatchOnGlobalLayout();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        // The listener removes itself before doing its work, so setupTabs runs
                        // once per registration instead of on every later layout. Exceptions from
                        // either step are ignored.
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupTabs();
                    } catch (final Exception e) {
                    }
                }
            });
        }
    }

    private void updateSearchTitle() {
        // Only the page currently shown may change the activity-wide title.
        if (!isShownPage()) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // A missing action bar is skipped without error.
            if (appCompatActivity.getSupportActionBar() == null) {
                return;
            }
            appCompatActivity.getSupportActionBar().setTitle("india");
        }
    }

    @Override
    public void onShownChanged(final boolean isVisible) {
        super.onShownChanged(isVisible);
        // This runs on both show and hide, using whichever tab strip setupTabLayoutWhenLaid found
        // last.
        ViewUtils.styleTabLayout(tabLayout, true);
    }


    @Override
    protected void onShown() {
        super.onShown();
        updateSearchTitle();
        setupTabLayoutWhenLaid();
        if (isEndDrawerOpen()) {
            // When the end drawer is already open as the page appears, showSubredditContent is
            // called for "india" at once.
            showSubredditContent("india");
        }
    }

    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        if (isShownPage()) {
            showSubredditContent("india");
        }
    }

    @Override
    public String getContentTitle() {
        return "india";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lets the fragment take part in the options menu, so onOptionsItemSelected below
        // receives the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.india_fragment, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabAdapter = new IndiaFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);
        // This title update is gated by isShownPage, just like the one in onShown.
        updateSearchTitle();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                SearchHelper.showSearchDialog(getContext(), "india");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the search item as handled; any other item goes to the superclass.
        return true;
    }
}
