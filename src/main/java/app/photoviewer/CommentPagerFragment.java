/*
 * Hosts a ViewPager for one submission and keeps it in step with the activity's tab layout,
 * comment controls, stream container and floating button. onCreate reads the arguments that
 * newInstance writes, and onCreateView binds the pager. onActivityCreated needs both: it finds the
 * activity views, adds the page-change listener and creates the CommentPagerAdapter with this
 * fragment as its listener. updateTabsForCount shows the tabs only when there is more than one
 * page, and onShown binds them to the pager. While resumed, the fragment takes link-click messages
 * from its own activity off the event bus and either switches pages or opens the link.
 */
package app.photoviewer;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.link.LinkHandler;
import app.util5.ColorUtils;
import app.util5.ContributionCache;
import app.util5.EventBusHelper;
import app.util5.ViewUtils;
import app.holder.ActivityMessageHolder;
import app.settings.AppSettings;
import app.prefs.ViewPrefs;
import theme.ThemeColorUtils;
import theme.ThemeCache;
import comment.ui.CommentPagerAdapter;
import o.o.joey.Activities.BaseActivity;
import o.o.joey.CustomViews.CustomViewPager;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import net.dean.jraw.models.Submission;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentPagerFragment extends androidx.fragment.app.VisibleFragment implements CommentPagerAdapter.CommentPagerListener {
    private CustomViewPager viewPager;

    CommentPagerAdapter pagerAdapter;

    /**
     * Read from the "np" argument and passed to the adapter; it is false when the argument is
     * absent.
     */
    boolean noPreview;
    boolean etlEnabled;

    TabLayout tabLayout;
    FloatingActionButton fab;
    View streamContainer;
    View commentControlContainer;

    String subreddit;
    String submissionId;
    String submissionToken;

    String highlightContext;
    /**
     * Defaults to 1 when absent, though newInstance always stores a value.
     */
    int highlightContextCount;
    boolean nsfw;
    boolean spoiler;
    /**
     * Cleared after the first page jump in updateTabsForCount, so the jump happens at most once
     * per instance.
     */
    boolean openLink;

    Submission submission;
    /**
     * Shared by both tutorials, so once either one is shown in this instance, neither is shown
     * again.
     */
    private boolean preloadTutorialShown;

    private void onViewReady() {
    }

    public static void tintTabIcons(TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        // Every icon is tinted with a color state list built from the theme's accent color, and
        // tabs without an icon are skipped.
        int color = ThemeCache.getThemeForContext(tabLayout.getContext()).getAccentColor();
        ColorStateList colorStateList = ThemeColorUtils.createColorStateList(color);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Drawable drawable = tabLayout.getTabAt(i).getIcon();
            if (drawable != null) {
                drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
                androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, colorStateList);
            }
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Absent keys read as empty strings, which count as blank in the checks below.
        submissionId = bundle.getString("submission", "");
        subreddit = bundle.getString("subreddit", "");
        submissionToken = bundle.getString("submission_token", "");
        // The cached submission fills subreddit and submission id only where StringUtils.isBlank holds for
        // the argument value. It always supplies the nsfw and spoiler flags.
        if (!org.apache.commons.lang3.StringUtils.isBlank(submissionToken)) {
            // A non-blank token looks up a cached contribution and treats it as a Submission; if
            // nothing is cached, nsfw and spoiler stay false.
            submission = (Submission) ContributionCache.getInstance().getContribution(submissionToken);
            if (submission != null) {
                if (org.apache.commons.lang3.StringUtils.isBlank(subreddit)) {
                    subreddit = submission.getSubredditName();
                }
                if (org.apache.commons.lang3.StringUtils.isBlank(submissionId)) {
                    submissionId = submission.getId();
                }
                // BooleanUtils.isTrue turns a null flag into false.
                nsfw = org.apache.commons.lang3.BooleanUtils.isTrue(submission.isNsfw());
                spoiler = org.apache.commons.lang3.BooleanUtils.isTrue(submission.isSpoiler());
            }
        }
        // Missing flags default to false, the highlight context to an empty string and the context
        // count to 1.
        noPreview = bundle.getBoolean("np", false);
        etlEnabled = bundle.getBoolean("ETL", false);
        highlightContext = bundle.getString("highlight_context", "");
        openLink = bundle.getBoolean("EXTRA_OPEN_LINK", false);
        highlightContextCount = bundle.getInt("EXTRA_HIGHLIGHT_CONTEXT_COUNT", 1);
    }

    private void showReaderViewTutorial() {
        if (preloadTutorialShown) {
            return;
        }
        if (isPreviewDisabled()) {
            return;
        }
        // The flag is set before the snackbar is shown, so later calls in this instance return
        // early.
        if (!TutorialMaster.getPrefs().allShown("READER_VIEW_OPEN_DEFAULT")) {
            preloadTutorialShown = true;
            TutorialMaster.showTextSnackbarRes(TutorialMaster.oneDayMillis, "READER_VIEW_OPEN_DEFAULT", R.string.reader_view_open_default, false);
        }
    }

    private void bindViewPager(View v) {
        viewPager = v.findViewById(R.id.viewPager_comment_view_pager_fragment);
    }

    public static CommentPagerFragment newInstance(String subreddit,
                                                   String he,
                                                   int hec,
                                                   String submissionId,
                                                   String submissionToken,
                                                   Boolean np,
                                                   boolean etlEnabled,
                                                   Boolean openLink) {
        CommentPagerFragment commentPagerFragment = new CommentPagerFragment();
        Bundle b = new Bundle();
        // Each value goes under the key that readArguments reads back: he under highlight_context
        // and hec under EXTRA_HIGHLIGHT_CONTEXT_COUNT. Blank strings are left out, so the
        // empty-string defaults apply.
        if (!org.apache.commons.lang3.StringUtils.isBlank(subreddit)) {
            b.putString("subreddit", subreddit);
        }
        if (!org.apache.commons.lang3.StringUtils.isBlank(he)) {
            b.putString("highlight_context", he);
        }
        b.putInt("EXTRA_HIGHLIGHT_CONTEXT_COUNT", hec);
        if (!org.apache.commons.lang3.StringUtils.isBlank(submissionId)) {
            // The first "t3_" in the id is removed, so "t3_abc12" becomes "abc12". replaceFirst
            // treats its argument as a regex, and "t3_" holds no special characters.
            submissionId = submissionId.contains("t3_") ? submissionId.replaceFirst("t3_", "") : submissionId;
            b.putString("submission", submissionId);
        }
        if (!org.apache.commons.lang3.StringUtils.isBlank(submissionToken)) {
            b.putString("submission_token", submissionToken);
        }
        // A null leaves the key out, and readArguments then reads false.
        if (np != null) {
            b.putBoolean("np", np);
        }
        if (openLink != null) {
            b.putBoolean("EXTRA_OPEN_LINK", openLink);
        }
        b.putBoolean("ETL", etlEnabled);
        commentPagerFragment.setArguments(b);
        return commentPagerFragment;
    }

    private void updateCommentControlVisibility() {
        if (commentControlContainer == null) {
            return;
        }
        if (tabLayout == null) {
            return;
        }
        // The comment controls show only while the first tab is selected.
        if (tabLayout.getSelectedTabPosition() == 0) {
            commentControlContainer.setVisibility(View.VISIBLE);
        } else {
            commentControlContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Unselected tab text uses a faded accent colour, and the selected tab text and indicator use
     * the full accent. Icon tinting and the layout refresh run only when animated is true. onShown()
     * passes false and onShownChanged() passes true.
     */
    public static void styleTabLayout(TabLayout tabLayout, boolean animated) {
        if (tabLayout == null) {
            return;
        }
        int tabBackgroundColor = ThemeCache.getThemeForContext(tabLayout.getContext()).getPrimaryColor();
        tabLayout.setBackgroundColor(tabBackgroundColor);

        final int indicatorColor = ThemeCache.getThemeForContext(tabLayout.getContext()).getAccentColor();
        int textColor = ColorUtils.scaleAlpha(indicatorColor, 0.5f);

        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        tabLayout.setTabTextColors(textColor, indicatorColor);

        if (animated) {
            tintTabIcons(tabLayout);
            ViewUtils.refreshTabLayout(tabLayout);
        }
    }

    /**
     * Does nothing when hasNsfwContent() is false or before onActivityCreated has created the adapter.
     */
    private void notifyFragmentVisible() {
        if (!hasNsfwContent()) {
            return;
        }
        if (pagerAdapter == null) {
            return;
        }
        // Only the pager's current primary fragment is told about NSFW content, and only when that
        // fragment is a VisibleFragment.
        Fragment f = pagerAdapter.getPrimaryFragment();
        if (f instanceof androidx.fragment.app.VisibleFragment) {
            ((androidx.fragment.app.VisibleFragment) f).setNsfwContent(true);
        }
    }

    private void onTabsShown() {
    }

    private boolean isBaseActivityFullscreen() {
        Activity a = getActivity();
        if (a instanceof BaseActivity) {
            return ((BaseActivity) a).isDarkThemeEnabled();
        }
        return false;
    }

    private boolean isPreviewDisabled() {
        return false;
    }

    private void maybeShowPreloadTutorial(int pos) {
        // The first page never triggers this tutorial. Any other page can trigger it once per
        // instance while PRELOAD_ARTICLE is not fully shown.
        if (pos == 0) {
            return;
        }
        if (preloadTutorialShown) {
            return;
        }
        if (pos == 2 && isPreviewDisabled()) {
            return;
        }
        if (!TutorialMaster.getPrefs().allShown("PRELOAD_ARTICLE")) {
            preloadTutorialShown = true;
            TutorialMaster.showTextSnackbarRes(TutorialMaster.oneDayMillis, "PRELOAD_ARTICLE", R.string.preload_article_tutorial, false);
        }
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        styleTabLayout(tabLayout, true);
    }

    @Override
    protected void onShown() {
        super.onShown();
        // tabLayout and pagerAdapter are both set in onActivityCreated, so a non-null tabLayout
        // means the adapter exists here. The tabs are restyled without icon tinting, bound to the
        // pager and then refreshed through the adapter.
        if (tabLayout != null) {
            styleTabLayout(tabLayout, false);
            tabLayout.setupWithViewPager(viewPager);
            pagerAdapter.notifyTabsChanged();
        }
        updateCommentControlVisibility();
        onTabsShown();
    }

    @Override
    public void setNsfwContent(boolean nsfw) {
        // Returns early when hasNsfwContent() already matches, so the primary fragment is notified only on a
        // change.
        if (hasNsfwContent() == nsfw) {
            return;
        }
        super.setNsfwContent(nsfw);
        notifyFragmentVisible();
    }

    @Override
    public void updateTabsForCount(int count) {
        if (tabLayout == null) {
            return;
        }
        // A fragment that was shown before but is not seen now leaves the tabs alone; onShown
        // later rebinds them and calls notifyTabsChanged.
        if (wasShownOnce() && !isSeenByUser()) {
            return;
        }

        if (count > 1) {
            // With openLink set and the adapter attached, the pager jumps without animation: to
            // page 1 when AppSettings.openPostLinkInReader is true, otherwise to page 2.
            if (openLink && viewPager.getAdapter() != null) {
                showReaderViewTutorial();
                openLink = false;
                if (AppSettings.openPostLinkInReader) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    viewPager.setCurrentItem(2, false);
                }
            }
            tabLayout.setVisibility(View.VISIBLE);
            // Icons are assigned by tab index, so the loop relies on the tab count staying within
            // these three entries.
            int[] icons = {R.drawable.commentoutline, R.drawable.script_text_outline, R.drawable.weblink};

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setIcon(icons[i]);
            }
            tintTabIcons(tabLayout);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity == null) {
            try {
                getActivity().finish();
            } catch (Throwable ignore) {
            }
            return;
        }

        // These views belong to the activity layout, not to this fragment's view, so they are
        // looked up through the activity.
        streamContainer = activity.findViewById(R.id.stream_container);
        fab = activity.findViewById(R.id.fab);
        commentControlContainer = activity.findViewById(R.id.comment_control_container);
        tabLayout = activity.findViewById(R.id.tab_layout_comment_activity);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Page changes made while the fragment is not seen by the user are ignored, and
                // the activity views keep their state.
                if (!isSeenByUser()) {
                    return;
                }
                notifyFragmentVisible();

                // The first page shows the comment controls. Any other page hides the stream
                // container, the floating button and the controls.
                if (position == 0) {
                    commentControlContainer.setVisibility(View.VISIBLE);

                    // When isBaseActivityFullscreen holds, the pager's bottom margin is set to 0
                    // on the first page and to the tab layout's height on other pages. Each change
                    // is posted, so it runs after this callback on the main thread.
                    if (isBaseActivityFullscreen()) {
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                                params.bottomMargin = 0;
                                viewPager.setLayoutParams(params);
                            }
                        });
                    }
                } else {
                    streamContainer.setVisibility(View.GONE);
                    fab.hide(false);
                    commentControlContainer.setVisibility(View.GONE);

                    if (isBaseActivityFullscreen()) {
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                                // The tab layout's height is read when the posted task runs, not
                                // when the page was selected.
                                params.bottomMargin = tabLayout.getHeight();
                                viewPager.setLayoutParams(params);
                            }
                        });
                    }
                }
                maybeShowPreloadTutorial(position);
                // Posted so the primary fragment is read after this callback returns; that
                // fragment is then asked to showPage.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        Fragment f = pagerAdapter.getPrimaryFragment();
                        if (f instanceof androidx.fragment.app.VisibleFragment) {
                            ((androidx.fragment.app.VisibleFragment) f).showPage();
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit of 2 keeps up to two pages on each side of the current one alive, so with three
        // pages every page stays created while the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        // The adapter takes the values read in onCreate, so readArguments must have run before
        // this point.
        pagerAdapter = new CommentPagerAdapter(getChildFragmentManager(), this, subreddit, highlightContext, highlightContextCount, submissionId,
                submissionToken, noPreview, etlEnabled);
        viewPager.setAdapter(pagerAdapter);

        if (ViewPrefs.getInstance().isSwipeCommentWeblink()) {
            viewPager.setPagingEnabled(true);
        } else {
            viewPager.setPagingEnabled(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView and onActivityCreated use them.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.comment_viewpager_fragment, container, false);
        // The pager must be bound here because onActivityCreated uses viewPager at once.
        bindViewPager(v);
        onViewReady();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is created only in onActivityCreated, so it can still be null here.
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityMessageHolder linkClickEvent) {
        // Messages from another activity are ignored, and so is any message that arrives while the
        // fragment is not seen by the user.
        if (linkClickEvent.getActivity() != getActivity()) {
            return;
        }
        if (!isSeenByUser()) {
            return;
        }
        // With more than one page, the link is shown in the pager on page 1 or 2, chosen by the
        // same setting that updateTabsForCount uses. With a single page, the link is opened
        // through LinkHandler.
        if (pagerAdapter.getCount() > 1) {
            if (AppSettings.openPostLinkInReader) {
                viewPager.setCurrentItem(1, false);
            } else {
                viewPager.setCurrentItem(2, false);
            }
        } else {
            LinkHandler.openLink(getContext(), linkClickEvent.getMessage(), null, null, true, null);
        }
    }

    @Override
    public void onPause() {
        // This unregisters before super.onPause, and onResume registers after super.onResume, so
        // bus events are delivered only while the fragment is resumed.
        EventBusHelper.unregisterSafely(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
    }
}
