/*
 * Hosts one subreddit's feed in a fragment under a collapsing toolbar, with drawers on both edges
 * and an optional tab strip. onCreate reads the subreddit extra and sets up the toolbar. It adds
 * the feed fragment only when none is restored under its tag, styles or hides the tabs, and
 * registers observers on three activity-scoped view models. Title and header data reach the
 * TopInfoViewHolder through those observers. The scrim offset listener is rebuilt on every toolbar
 * and menu refresh, and each rebuild passes the previous listener back to
 * HomeActivity.createOffsetListener.
 */
package o.o.joey.Activities;

import app.feed3.TopInfoViewHolder;
import ac.DrawerInsetHelper;
import app.feed3.SubredditInfo;
import app.feed3.SubredditInfoViewModel;
import app.feed3.SubredditHeader;
import app.feed3.HeaderViewModel;
import app.feed3.LoadingViewModel;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MyCollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import fragments.FragmentFactory;

import theme.ThemeCache;

import app.photoviewer.SubredditFragment2;

import app.volume.VolumeKeyHandler;

import app.prefs.GesturePrefs;
import app.prefs.GeneralPrefs;
import settings.SettingsStore;

import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.R;

import app.util5.ColorUtils;
import app.util5.DisplayUtils;
import app.core.DialogUtils2;
import app.util5.ViewUtils;

public class SubredditActivity extends SlidingBaseActivity
        implements SubredditFragment2.SubredditListener {
    String subreddit;
    Fragment fragment;

    private TabLayout tabLayout;

    // Drawer layout that supports swiping from both edges
    MyDrawerLayout drawerLayout;

    private CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    /**
     * Kept so that the next updateScrimListener call can hand the current listener back to
     * HomeActivity.createOffsetListener.
     */
    AppBarLayout.OnOffsetChangedListener offsetListener;

    TopInfoViewHolder contentHelper;

    LoadingViewModel viewModel;

    /**
     * Kept so that the next setupViewModels call can unregister this observer before it adds a
     * replacement.
     */
    Observer<SubredditInfo> subredditLiveData;

    Observer<SubredditHeader> headerLiveData;

    /**
     * Runs first from setupLayout, while viewModel is still null because setupViewModels comes
     * later in onCreate. It runs again from setupToolbar, after setupViewModels has supplied the
     * view model.
     */
    private void updateScrimListener() {
        offsetListener = HomeActivity.createOffsetListener((MyCollapsingToolbarLayout) collapsingToolbar, appBarLayout,
                toolbar, viewModel, this, SubredditActivity.this::applyStatusBarFromToolbar,
                offsetListener);
    }

    private void initRightDrawer() {
        DrawerInsetHelper.applyInsets(findViewById(R.id.right_drawer));
    }

    /**
     * Acts only when the dark theme and DrawerInsetHelper insets are both enabled. In that case
     * the right drawer stops fitting system windows and gets its top inset applied directly.
     */
    private void applyRightDrawerInsets() {
        if (!isDarkThemeEnabled() || !DrawerInsetHelper.isInsetEnabled()) return;

        View drawer = findViewById(R.id.right_drawer);
        if (drawer != null) {
            drawer.setFitsSystemWindows(false);
        }
        DrawerInsetHelper.applyTopInset(drawer);
    }

    /**
     * Runs on each toolbar and menu refresh. The scrim color comes from the theme resolved for the
     * collapsing toolbar itself, and the null check covers layouts that lack one.
     */
    private void setupToolbar() {
        if (collapsingToolbar != null)
            collapsingToolbar.setContentScrimColor(ThemeCache.getThemeForView(collapsingToolbar).getPrimaryColor());

        setupViewModels();
        updateScrimListener();
    }

    private void setupViewModels() {
        // The LoadingViewModel is fetched once and reused, so later calls only rebuild the
        // observers.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(LoadingViewModel.class);
        }

        // Previous observers are removed before the new ones are registered
        contentHelper = new TopInfoViewHolder(findViewById(android.R.id.content));
        // Both view models come from the activity's ViewModelProvider, so they survive
        // configuration changes. Each call binds fresh observers to the new TopInfoViewHolder.
        SubredditInfoViewModel postActionViewModel = ViewModelProviders.of(this).get(SubredditInfoViewModel.class);
        postActionViewModel.getInfo().removeObserver(subredditLiveData);
        subredditLiveData = HomeActivity.createTitleObserver(contentHelper);
        postActionViewModel.getInfo().observe(this, subredditLiveData);

        HeaderViewModel infoViewModel = ViewModelProviders.of(this).get(HeaderViewModel.class);
        infoViewModel.getHeader().removeObserver(headerLiveData);
        headerLiveData = HomeActivity.createHeaderObserver(contentHelper, collapsingToolbar);
        infoViewModel.getHeader().observe(this, headerLiveData);
    }

    /**
     * Looks up the collapsing toolbar and app bar before updateScrimListener runs, so the listener
     * gets those views even though no view model exists yet.
     */
    private void setupLayout() {
        showMessageLong(subreddit, R.id.toolbar, isNightTheme() || !SettingsStore.getInstance().isSplitLayout(), true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        updateScrimListener();
    }

    @Override
    public void onContentReady() {
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    /**
     * Reports the screen as locked whenever the preference to open the left drawer with the back
     * button is set.
     */
    @Override
    public boolean isScreenLocked() {
        return GeneralPrefs.getInstance().isOpenLeftdrawerWithBackButton();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // VolumeKeyHandler sees every key event first. The normal dispatch runs only when that
        // handler returns false.
        return VolumeKeyHandler.getInstance().handleKeyEvent(this, event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void reparentAppBarChildren() {
        super.reparentAppBarChildren();
        // In the dark theme, views tagged with the always_fits_system_windows string are passed to
        // ViewUtils.setFitsSystemWindowsByTag after the superclass reparents the app bar children.
        if (isDarkThemeEnabled()) {
            ViewUtils.setFitsSystemWindowsByTag(findViewById(android.R.id.content), DialogUtils2.getString(
                    R.string.always_fits_system_windows));
        }
    }

    @Override
    protected void refreshToolbarAndMenu() {
        super.refreshToolbarAndMenu();
        setupToolbar();
    }

    @Override
    public void onBackPressed() {
        // Back closes whichever drawer is open, on either edge, and the activity stays. With both
        // drawers closed, or no drawer yet, back falls through to the default handling.
        if ((drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) ||
                (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END))) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.subreddit_activity);

        readIntentExtras();
        setupLayout();

        drawerLayout = (MyDrawerLayout) findViewById(R.id.drawer_layout);
        // Posted to the drawer's message queue so the edge sizes are set later, not during
        // onCreate. The left and right swipe margins from gesture preferences are converted from
        // dp to pixels.
        drawerLayout.post(() -> drawerLayout.setEdgeSize(
                DisplayUtils.dpToPx(GesturePrefs.getInstance().getLeftDrawerSwipeMargin()),
                DisplayUtils.dpToPx(GesturePrefs.getInstance().getRightDrawerSwipeMargin())));

        tabLayout = (TabLayout) findViewById(R.id.sliding_tab_layout);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment under this tag. A new fragment
        // is therefore created and committed only on first launch.
        fragment = fm.findFragmentByTag("subredditFragment");
        if (fragment == null) {
            fragment = FragmentFactory.createSubredditFragment(subreddit);
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frame_layout, fragment
                    , "subredditFragment");
            ft.commit();
        }

        // The tab strip shows only for fragments that HomeActivity.isSupportedFragment accepts.
        // Selected text and the indicator use the toolbar accent color. Unselected text uses that
        // color passed through ColorUtils.scaleAlpha with 0.5f.
        if (HomeActivity.isSupportedFragment(fragment)) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setBackgroundColor(getToolbarTheme().getPrimaryColor());
            int tabSelectedColor = getToolbarTheme().getAccentColor();
            int tabTextColor = ColorUtils.scaleAlpha(tabSelectedColor, 0.5f);
            tabLayout.setSelectedTabIndicatorColor(tabSelectedColor);
            tabLayout.setTabTextColors(tabTextColor, tabSelectedColor);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // Registers the observers on creation. setupToolbar repeats this on each refresh and
        // replaces the old observers.
        setupViewModels();
        initRightDrawer();
        applyRightDrawerInsets();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.subreddit_activity, menu);
        return true;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;
        // A missing "subreddit" extra gives an empty string. A missing extras bundle leaves the
        // field null.
        subreddit = bundle.getString("subreddit", "");

    }

    @Override
    protected boolean usesSplitLayout() {
        return SettingsStore.getInstance().isSplitLayout();
    }
}
