/*
 * Shows the BelreLin section as a two-page ViewPager with icon tabs, keeps the action bar titled
 * BelreLin while it is the shown page, and sends search to that subreddit. onCreateView builds the
 * pager. onShown sets the title and hooks the activity's tab layout to the pager once layout runs,
 * and onOptionsItemSelected intercepts the search item. The tab layout is not part of this
 * fragment's own view; it is looked up in the host activity.
 */
package belrelin;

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

/**
 * Host for the BelreLin pager: feed and category tabs, the action bar title, and search limited
 * to the subreddit.
 */
public class ProTipsFragment extends AbstractDrawerContentFragment {

    private ViewPager viewPager;
    private ProTipsPagerAdapter pagerAdapter;
    /**
     * Stays null until attachTabLayoutListener runs while an activity is attached.
     */
    TabLayout tabLayout;

    private void setupTabLayout() {
        tabLayout.setupWithViewPager(viewPager);
        // Icons are picked by tab index, so this array needs at least as many entries as
        // ProTipsPagerAdapter has pages, currently two. A third page would throw
        // ArrayIndexOutOfBoundsException here.
        int[] thumbResourceIds = {
                R.drawable.hot,
                R.drawable.shape_outline
        };
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            tabLayout.getTabAt(i).setIcon(thumbResourceIds[i]);
        }
        // Tinting comes after the icons are set so that it applies to them.
        ViewUtils.tintTabIcons(tabLayout);
    }

    private void attachTabLayoutListener() {
        if (getActivity() == null) {
            return;
        }
        tabLayout = (TabLayout) getActivity().findViewById(R.id.sliding_tab_layout);
        ViewTreeObserver vto = tabLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            // Runs the global-layout listeners that are already registered right away, before the
            // one-shot listener below is added.
            vto.dispatchOnGlobalLayout();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // The listener is removed first so it fires once per attach even if
                        // setupTabLayout throws. The catch drops any such failure.
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        setupTabLayout();
                    } catch (Exception ignore) {
                    }
                }
            });
        }
    }

    /**
     * Skipped when inactive, detached, not an AppCompatActivity, or when getSupportActionBar() returns null.
     */
    private void setActionBarTitle() {
        if (!isShownPage()) {
            return;
        }
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity ==null || !(fragmentActivity instanceof AppCompatActivity)){
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) fragmentActivity;
        if (activity.getSupportActionBar() == null) {
            return;
        }
        activity.getSupportActionBar().setTitle("BelreLin");
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        ViewUtils.styleTabLayout(tabLayout, true);
    }

    @Override
    protected void onShown() {
        super.onShown();
        setActionBarTitle();
        attachTabLayoutListener();
        // When the end drawer is already open as the page is shown, its content switches to
        // BelreLin. setOpenPending makes the same call when a drawer opening is pending while this
        // page is shown.
        if (isEndDrawerOpen()) {
            showSubredditContent("BelreLin");
        }
    }

    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        if (isShownPage()) {
            showSubredditContent("BelreLin");
        }
    }

    @Override
    public String getContentTitle() {
        return "BelreLin";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.specialized_sub_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new ProTipsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        setActionBarTitle();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search is limited to BelreLin; other items go to the superclass.
        if (item.getItemId() == R.id.search) {
            SearchHelper.showSearchDialog(getContext(), "BelreLin");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
