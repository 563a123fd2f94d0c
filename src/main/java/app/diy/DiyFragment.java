/*
 * Drawer content fragment for the DIY section. onCreateView builds a ViewPager backed by
 * DiyPagerAdapter. onShown sets the action bar title and then, on the next global layout pass,
 * binds the host activity's tab layout to that pager and gives each tab an icon. The tabLayout
 * field stays null until onShown has run waitForTabLayout. The search menu item and the end-drawer
 * content are both fixed to "DIY".
 */
package app.diy;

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
import search.SearchHelper;

import o.o.joey.R;

public class DiyFragment extends AbstractDrawerContentFragment {
    private DiyPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Looked up in the host activity, not in this fragment's layout, and assigned only in
     * waitForTabLayout.
     */
    TabLayout tabLayout;


    /**
     * Static hop called from the layout listener, which runs tab setup on the given fragment.
     */
    static void onGlobalLayoutReady(DiyFragment diyFragment) {
        diyFragment.setupTabs();
    }

    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        // One icon per tab in order: hot for the subreddit page at index 0 and shape outline for
        // the category page at index 1. The array needs at least as many entries as tabLayout has
        // tabs, which DiyPagerAdapter fixes at two.
        int[] icons = new int[]{R.drawable.hot, R.drawable.shape_outline};
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(icons[i]);
        }
        CommentPagerFragment.tintTabIcons(tabLayout);
    }

    private void waitForTabLayout() {
        // A detached fragment has no activity to search, so nothing is set up.
        if (getActivity() == null) return;
        tabLayout = getActivity().findViewById(R.id.sliding_tab_layout);
        final ViewTreeObserver observer = tabLayout.getViewTreeObserver();
        if (observer.isAlive()) {
            // This dispatch runs before the listener below is added, so it does not reach that
            // listener; tab setup waits for a later layout pass.
            observer.dispatchOnGlobalLayout();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // Removes itself first, so tab setup runs once for each waitForTabLayout
                        // call. Any exception thrown during setup is swallowed.
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        onGlobalLayoutReady(DiyFragment.this);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Returns quietly when the fragment is detached, the host is not an AppCompatActivity, or
     * getSupportActionBar() is null.
     */
    private void setActionBarTitle() {
        // Also does nothing unless this is the shown page, so the call in onCreateView only takes
        // effect when the fragment is already shown; onShown calls it again.
        if (!isShownPage()) return;

        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof AppCompatActivity)) return;
        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        if (compatActivity.getSupportActionBar() == null) return;
        compatActivity.getSupportActionBar().setTitle("DIY");
    }


    @Override
    public void onShownChanged(boolean isVisible) {
        super.onShownChanged(isVisible);
        // Restyles whatever tabLayout currently holds on every visibility change, in either
        // direction.
        CommentPagerFragment.styleTabLayout(tabLayout, true);
    }

    @Override
    protected void onShown() {
        super.onShown();
        setActionBarTitle();
        waitForTabLayout();
        // Shows the DIY end-drawer content right away only if that drawer is already open.
        if (isEndDrawerOpen()) showSubredditContent("DIY");
    }

    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        // Shows the DIY content when an open is pending, but only while this is the shown page.
        if (isShownPage()) showSubredditContent("DIY");

    }

    @Override
    public String getContentTitle() {
        return "DIY";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.specialized_sub_fragment, container, false);
        viewPager = layout.findViewById(R.id.viewPager);
        // Child fragment manager, so the two pager pages belong to this fragment.
        pagerAdapter = new DiyPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        setActionBarTitle();
        return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // Search opens scoped to "DIY", and returning true consumes the menu event; every
            // other item goes to the superclass.
            SearchHelper.showSearchDialog(getContext(), "DIY");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
