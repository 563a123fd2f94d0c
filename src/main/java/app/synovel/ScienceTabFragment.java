/*
 * Shows an askscience drawer page with two tabs, a post list and a category list, in a ViewPager.
 * The pager and its adapter are built in onCreateView, but the tab strip belongs to the host
 * activity. Each onShown therefore looks the strip up there and wires it to the pager on a later
 * global layout. onShown also sets the action bar title and, when the end drawer is open, shows
 * askscience content. The search menu item opens a search dialog for askscience.
 */
package app.synovel;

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

public class ScienceTabFragment extends AbstractDrawerContentFragment {

    private ScienceTabsAdapter tabsAdapter;
    private ViewPager viewPager;
    TabLayout tabLayout;

    private void setupTabs() {
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Holds one icon per pager page, by position. The tab count comes from
        // ScienceTabsAdapter's two pages, so a page added there needs an icon here.
        int[] iconList = new int[] {
                R.drawable.hot,
                R.drawable.shape_outline
        };
        for (int i = 0;  i < this.tabLayout.getTabCount(); i++) {
            this.tabLayout.getTabAt(i).setIcon(iconList[i]);
        }
        ViewUtils.tintTabIcons(this.tabLayout);
    }


    private void attachTabLayout() {
        if (getActivity() == null) {
            return;
        }
        // The tab strip is found in the activity's layout, not in this fragment's view.
        this.tabLayout = (TabLayout)getActivity().findViewById(R.id.sliding_tab_layout);
        ViewTreeObserver viewTreeObserver = this.tabLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // A layout pass is dispatched first, and the listener is added afterwards. The
            // listener removes itself on its first call, so setupTabs runs once per attach.
            viewTreeObserver.dispatchOnGlobalLayout();
            viewTreeObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                ScienceTabFragment.this.tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                ScienceTabFragment.this.setupTabs();
                            } catch (Exception ex) {}
                        }
                    });

        }
    }

    /**
     * Only a user-visible fragment sets the title. If the activity is not an AppCompatActivity, or
     * getSupportActionBar() gives null, the title is left unchanged.
     */
    private void setActionBarTitle() {
        if (!this.isShownPage()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity appCompat = (AppCompatActivity)activity;
            if (appCompat.getSupportActionBar() == null) {
                return;
            }
            appCompat.getSupportActionBar().setTitle("askscience");
        }
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        // Restyles the activity's tab layout each time visibility changes.
        ViewUtils.styleTabLayout(this.tabLayout, true);
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Sets the title first, then wires the tabs, then syncs the drawer content.
        this.setActionBarTitle();
        this.attachTabLayout();
        if (this.isEndDrawerOpen()) {
            // When the end drawer is already open, its content switches to askscience as this page
            // appears.
            this.showSubredditContent("askscience");
        }
    }


    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        // A pending open shows askscience content only while this page is shown.
        if (this.isShownPage()) {
            this.showSubredditContent("askscience");
        }
    }

    @Override
    public String getContentTitle() {
        return "askscience";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android calls onOptionsItemSelected on this fragment only after it has declared an
        // options menu here.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.specialized_sub_fragment, container, false);

        this.viewPager = mainView.findViewById(R.id.viewPager);

        // The child fragment manager ties the tab pages to this fragment's lifecycle rather than
        // to the activity's.
        this.tabsAdapter = new ScienceTabsAdapter(this.getChildFragmentManager());
        this.viewPager.setAdapter(this.tabsAdapter);


        // This runs here as well as in onShown; it does nothing unless this is the page shown.
        this.setActionBarTitle();
        return  mainView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemId) {
        if (itemId.getItemId() == R.id.search) {
            SearchHelper.showSearchDialog(getContext(), "askscience");
            // Returning true marks the search item as handled; other items go to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(itemId);
    }
}
