/*
 * Drawer page for the "science" subreddit. It hosts a ViewPager of ScienceTabsAdapter pages, links
 * the activity's shared tab layout to that pager once layout is done, sets the action bar title
 * and offers a search item. Subreddit content is shown through the base class, either when the
 * page is shown while isEndDrawerOpen() is true, or when an open is made pending while the page is
 * shown.
 */
package science;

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

public class ScienceTabFragment extends AbstractDrawerContentFragment {

    private ViewPager viewPager;
    private ScienceTabsAdapter fragmentAdapter;

    TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment takes no part in the options menu and
        // onOptionsItemSelected never receives the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.specialized_sub_fragment, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        // The child fragment manager ties the tab pages' lifecycle to this fragment rather than to
        // the activity.
        fragmentAdapter = new ScienceTabsAdapter(getChildFragmentManager());
        viewPager.setAdapter(fragmentAdapter);

        setActivityTitle();

        return rootView;
    }

    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        // Icons are assigned by tab index, so the tab count must not exceed the three entries
        // here.
        int[] tabIconResIds = new int[]{R.drawable.hot, R.drawable.shape_outline, R.drawable.calendar_clock};
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(tabIconResIds[i]);
        }
        CommentPagerFragment.tintTabIcons(tabLayout);
    }

    private void findTabLayout() {
        // The tab layout lives in the activity's layout, so nothing is done while the fragment is
        // detached.
        if (getActivity() == null) return;

        tabLayout = (TabLayout) getActivity().findViewById(R.id.sliding_tab_layout);

        ViewTreeObserver vto = tabLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.dispatchOnGlobalLayout();
            // Tabs are set up once the tab layout has been laid out.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        // The listener removes itself first, so each findTabLayout call sets the
                        // tabs up only once; any exception during setup is ignored.
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupTabs();

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void setActivityTitle() {
        // The title is written only while this is the shown page and only when the activity has an
        // action bar.
        if (!isShownPage())
            return;

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            if (appCompatActivity.getSupportActionBar() == null) return;
            appCompatActivity.getSupportActionBar().setTitle("science");
        }
    }

    @Override
    public void onShownChanged(boolean isBackground) {
        super.onShownChanged(isBackground);

        // Restyles the activity's tab layout each time the shown state changes.
        CommentPagerFragment.styleTabLayout(tabLayout, true);
    }

    @Override
    protected void onShown() {
        super.onShown();

        setActivityTitle();
        findTabLayout();
        // Content loads only when isEndDrawerOpen() allows it. The title and tabs are handled in
        // any case.
        if (isEndDrawerOpen()) {
            showSubredditContent("science");
        }
    }

    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        // Content is shown at once only when this page is already the shown one.
        if (isShownPage()) {
            showSubredditContent("science");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            // The search dialog is limited to the "science" subreddit.
            SearchHelper.showSearchDialog(this.getContext(), "science");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getContentTitle() {
        return "science";
    }
}
