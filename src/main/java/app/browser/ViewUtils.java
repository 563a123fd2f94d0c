/*
 * Hosts a submission's pages in a view pager and keeps the activity's tab bar, comment controls,
 * stream container and fab in step with the selected page. Arguments packed by newInstance are
 * read in onCreate. A Submission cached under the token fills in missing ids and the self-post and
 * nsfw flags. onActivityCreated binds the activity's views and installs a SubmissionPagerAdapter
 * with a page listener. The adapter reports the page type through onPageTypeChanged, which shows
 * or hides the tabs and may open the link page once. ActivityMessageHolder events, received only
 * while resumed, switch to the link page or open the link.
 */
package app.browser;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.holder.ActivityMessageHolder;
import app.comments.SubmissionPagerAdapter;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import app.link.LinkHandler;
import app.prefs.ViewPrefs;
import app.settings.AppSettings;
import app.util5.ColorUtils;
import app.util5.ContributionCache;
import app.util5.EventBusHelper;
import theme.ThemeCache;
import theme.ThemeColorUtils;

import net.dean.jraw.models.Submission;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.CustomViews.CustomViewPager;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class ViewUtils extends androidx.fragment.app.VisibleFragment implements SubmissionPagerAdapter.PageTypeListener {
    /**
     * The tab bar, fab, stream container and comment controls belong to the activity and are found
     * in onActivityCreated, so they are null before it runs.
     */
    TabLayout tabLayout;

    FloatingActionButton fab;

    View streamContainer;

    View commentControlContainer;

    /**
     * Created in onActivityCreated; onShown, notifyCurrentFragmentShown and the posted showPage
     * call all read it.
     */
    SubmissionPagerAdapter pagerAdapter;

    // submission id without the starting t3_
    String submissionId;

    String subredditName;

    String highlightContext;

    /**
     * Defaults to 1 when the argument is absent.
     */
    int highlightContextCount;

    String submissionToken;

    Submission submission;

    boolean isSelfPost;

    boolean isNsfw;

    boolean noPreview;

    boolean topLevelOnly;

    /**
     * Shared by the reader-view and preload tutorials, so one fragment shows at most one of them.
     */
    private boolean tutorialShown;

    // when set, the link page is opened once the pages are ready
    boolean openLinkOnStart;
    private CustomViewPager viewPager;
    private void prepareViews() {
    }

    /**
     * Each tab icon is wrapped with DrawableCompat and tinted with a color state list built from
     * the theme's accent color; tabs without an icon are skipped.
     */
    public static void tintTabIcons(TabLayout tabLayout) {
        if (tabLayout == null) return;
        int iconsColor =  ThemeCache.getThemeForContext(tabLayout.getContext()).getAccentColor();
        ColorStateList colorStateList = ThemeColorUtils.createColorStateList(iconsColor);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Drawable icon = tabLayout.getTabAt(i).getIcon();
            if (icon != null) {
                icon = DrawableCompat.wrap(icon);
                DrawableCompat.setTintList(icon, colorStateList);
            }
        }
    }

    /**
     * Missing strings default to "" and missing booleans to false. A submission found in
     * ContributionCache by token fills subredditName and submissionId only when they arrived
     * blank. BooleanUtils.isTrue turns a null self-post or nsfw flag into false.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null)return;
        submissionId = args.getString("submission", "");
        subredditName = args.getString("subreddit", "");
        submissionToken = args.getString("submission_token", "");
        if (!StringUtils.isBlank(submissionToken)) {
            submission = (Submission) ContributionCache.getInstance().getContribution(submissionToken);
            if (submission != null) {
                if (StringUtils.isBlank(subredditName)) {
                    subredditName = submission.getSubredditName();
                }
                if (StringUtils.isBlank(submissionId)) {
                    submissionId = submission.getId();
                }
                isSelfPost = BooleanUtils.isTrue(submission.isSelfPost());
                isNsfw = BooleanUtils.isTrue(submission.isNsfw());
            }
        }
        // The keys np, ETL, highlight_context, EXTRA_OPEN_LINK and EXTRA_HIGHLIGHT_CONTEXT_COUNT
        // must match the ones newInstance writes.
        noPreview = args.getBoolean("np", false);
        topLevelOnly = args.getBoolean("ETL", false);
        highlightContext = args.getString("highlight_context", "");
        openLinkOnStart = args.getBoolean("EXTRA_OPEN_LINK", false);
        highlightContextCount = args.getInt("EXTRA_HIGHLIGHT_CONTEXT_COUNT", 1);
    }

    private void showReaderViewTutorial() {
        if (tutorialShown)return;
        if (isPreloadDisabled())return;
        // Shown at most once per fragment, and only until TutorialMaster reports this id as shown.
        String tutID = "READER_VIEW_OPEN_DEFAULT";
        if (!TutorialMaster.getPrefs().allShown(tutID)) {
            tutorialShown = true;
            TutorialMaster.showTextSnackbarRes(TutorialMaster.oneDayMillis, tutID, R.string.reader_view_open_default, false);
        }
    }

    private void findViewPager(View root) {
        viewPager = root.findViewById(R.id.viewPager_comment_view_pager_fragment);
    }

    public static ViewUtils newInstance(String subreddit, String highlightContext, int highlightCount, String submission, String submissionToken, Boolean np, boolean topLevelOnly, Boolean openLinkOnStart) {

        ViewUtils f = new ViewUtils();

        Bundle args = new Bundle();
        // Blank strings and null Booleans are left out of the bundle, so readArguments falls back
        // to its defaults for them; the highlight count and ETL are always stored.
        if (!StringUtils.isBlank(subreddit)) {
            args.putString("subreddit", subreddit);
        }

        if (!StringUtils.isBlank(highlightContext)) {
            args.putString("highlight_context", highlightContext);
        }
        args.putInt("EXTRA_HIGHLIGHT_CONTEXT_COUNT", highlightCount);
        if (!StringUtils.isBlank(submission)) {
            // remove starting t3_ part
            if (submission.contains("t3_")) {
                // Example: "t3_abc12" is stored as "abc12".
                submission = submission.replaceFirst("t3_", "");
            }
            args.putString("submission", submission);
        }

        if (!StringUtils.isBlank(submissionToken)) {
            args.putString("submission_token", submissionToken);
        }

        if (np != null) {
            args.putBoolean("np", np);
        }

        if (openLinkOnStart != null) {
            args.putBoolean("EXTRA_OPEN_LINK", openLinkOnStart);
        }
        args.putBoolean("ETL", topLevelOnly);
        f.setArguments(args);
        return f;
    }

    private void updateControlVisibility(){
        // Comment controls are shown only while the first tab, the comment page, is selected.
        if (commentControlContainer == null || tabLayout == null)return;
        if (tabLayout.getSelectedTabPosition() == 0) {
            commentControlContainer.setVisibility(View.VISIBLE);
        } else {
            commentControlContainer.setVisibility(View.GONE);
        }
    }

    public static void styleTabLayout(TabLayout tabLayout, boolean animate) {
        if (tabLayout == null) {
            return;
        }
        // The background takes the theme's primary color. The indicator and selected text take the
        // accent color, and unselected text takes a contrast-adjusted form of it.
        tabLayout.setBackgroundColor(ThemeCache.getThemeForContext(tabLayout.getContext()).getPrimaryColor());


        int linkColor =  ThemeCache.getThemeForContext(tabLayout.getContext()).getAccentColor();
        int textcolor = ColorUtils.adjustForContrast(linkColor);
        tabLayout.setSelectedTabIndicatorColor(linkColor);
        tabLayout.setTabTextColors(textcolor, linkColor);
        // Only the animated path tints the icons and blinks the tab bar.
        if (animate) {
            tintTabIcons(tabLayout);
            app.util5.ViewUtils.blinkView(tabLayout);
        }
    }

    /**
     * Passes true to the selected child's X. Skipped unless hasNsfwContent() holds and the adapter exists.
     */
    private void notifyCurrentFragmentShown(){
        if (!hasNsfwContent())return;
        if (pagerAdapter == null)return;
        // The primary item is read at call time, so the child that is told is whichever page the
        // adapter currently reports as primary.
        Fragment selectedFragment = pagerAdapter.getPrimaryItem();
        if (selectedFragment instanceof androidx.fragment.app.VisibleFragment) {
            ((androidx.fragment.app.VisibleFragment) selectedFragment).setNsfwContent(true);
        }
    }


    private void onSetupComplete() {
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        // Every visibility change restyles the tabs through the animated path, which also tints
        // and blinks them.
        styleTabLayout(tabLayout, true);

    }

    @Override
    protected void onShown() {
        super.onShown();
        if (tabLayout != null) {
            styleTabLayout(tabLayout, false);
            // The shared tab bar is rebound to this fragment's pager each time the fragment is
            // shown, then the adapter is asked to notify its listener.
            tabLayout.setupWithViewPager(viewPager);
            pagerAdapter.notifyListener();
        }
        updateControlVisibility();
        onSetupComplete();
    }

    @Override
    public void setNsfwContent(boolean nsfw) {
        // Returns early when hasNsfwContent() already equals the requested value, so the selected child is told
        // only on a real change.
        if (hasNsfwContent() == nsfw) {
            return;
        }

        super.setNsfwContent(nsfw);
        notifyCurrentFragmentShown();
    }

    @Override
    public void onPageTypeChanged(int pageType) {
        if (tabLayout == null) return;
        // Page-type changes are dropped while wasShownOnce() holds without isSeenByUser().
        if (wasShownOnce() && !isSeenByUser()) return;

        // A page type of at most 1 hides the tabs; anything higher shows them with icons.
        if (pageType <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {

            // open the link page once if it was requested
            if (openLinkOnStart && viewPager.getAdapter() != null) {
                showReaderViewTutorial();
                openLinkOnStart = false;
                if (AppSettings.openPostLinkInReader) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    viewPager.setCurrentItem(2, false);
                }
            }

            tabLayout.setVisibility(View.VISIBLE);
            // set icons
            int[] icons = { R.drawable.commentoutline, R.drawable.script_text_outline, R.drawable.weblink};
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setIcon(icons[i]);
            }
            tintTabIcons(tabLayout);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if(activity == null) {
            try {
                activity.finish();
                return;
            } catch (Throwable t) {}
        }
        // These views live in the activity layout, not in this fragment's view.
        streamContainer = activity.findViewById(R.id.stream_container);
        fab = activity.findViewById(R.id.fab);
        commentControlContainer = activity.findViewById(R.id.comment_control_container);
        tabLayout = activity.findViewById(R.id.tab_layout_comment_activity);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page selection is ignored unless isSeenByUser() holds.
                if (!isSeenByUser())return;

                notifyCurrentFragmentShown();
                //hide control container when on weblink or script
                if (position == 0) {
                    commentControlContainer.setVisibility(View.VISIBLE);
                    // When isActivityFullscreen holds, the pager's bottom margin is set in a
                    // posted runnable. It is 0 on the comment page and the tab bar's height on
                    // other pages.
                    if (isActivityFullscreen()) {
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                                lp.bottomMargin = 0;
                                viewPager.setLayoutParams(lp);
                            }
                        });
                    }
                } else {
                    // Leaving the comment page hides the stream container, the fab and the comment
                    // controls.
                    streamContainer.setVisibility(View.GONE);
                    fab.hide(false);
                    commentControlContainer.setVisibility(View.GONE);
                    if (isActivityFullscreen()) {
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                                lp.bottomMargin = tabLayout.getHeight();
                                viewPager.setLayoutParams(lp);
                            }
                        });
                    }
                }
                showPreloadTutorial(position);
                // Posted so showPage() reaches whichever fragment the adapter reports as selected after
                // the switch has settled.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        Fragment selectedFragment = pagerAdapter.getPrimaryItem();
                        if (selectedFragment != null && selectedFragment instanceof androidx.fragment.app.VisibleFragment) {
                            ((androidx.fragment.app.VisibleFragment) selectedFragment).showPage();
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // With up to three pages, a limit of 2 on each side keeps every page alive whichever one
        // is selected.
        viewPager.setOffscreenPageLimit(2);
        // Uses the child fragment manager, so the pages belong to this fragment; the arguments it
        // takes were read earlier in onCreate.
        pagerAdapter = new SubmissionPagerAdapter(getChildFragmentManager(), this, subredditName, highlightContext, highlightContextCount
        ,submissionId, submissionToken, noPreview, topLevelOnly);
        viewPager.setAdapter(pagerAdapter);
        // Swipe paging is switched on or off from the ViewPrefs isSwipeCommentWeblink setting.
        if (ViewPrefs.getInstance().isSwipeCommentWeblink()) {
            viewPager.setPagingEnabled(true);
        } else {
            viewPager.setPagingEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onActivityCreated uses them to build the adapter.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.comment_viewpager_fragment, container, false);
        findViewPager(v);
        prepareViews();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Adapter events are unregistered along with the view; the adapter itself is kept.
        if (pagerAdapter != null)
            pagerAdapter.unregisterEvents();
    }

    /**
     * True only when the activity is a BaseActivity whose isDarkThemeEnabled() returns true; any
     * other activity gives false.
     */
    private boolean isActivityFullscreen() {
        Activity activity= getActivity();
        return (activity instanceof BaseActivity) && ((BaseActivity) activity).isDarkThemeEnabled();
    }


    private boolean isPreloadDisabled() {
        return false;
    }

    /**
     * Takes the selected page position. The comment page, position 0, never shows it, and
     * tutorialShown limits it to once per fragment.
     */
    private void showPreloadTutorial(int pageType) {
        // dont show it on comment view
        if (pageType == 0)return;
        if (tutorialShown)return;
        //weblink
        if (pageType == 2 && isPreloadDisabled())return;
        String tutID = "PRELOAD_ARTICLE";
        if (!TutorialMaster.getPrefs().allShown(tutID)) {
            tutorialShown = true;
            TutorialMaster.showTextSnackbarRes(TutorialMaster.oneDayMillis, tutID, R.string.preload_article_tutorial, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityMessageHolder h) {
        // Only messages aimed at this fragment's activity count. If pagerAdapter.getCount() exceeds 1,
        // the pager switches pages; otherwise the link opens through LinkHandler.
        if (h.getActivity() == getActivity() && isSeenByUser()) {
            // With more than one page, index 1 is chosen when posts open in the reader, otherwise
            // index 2.
            if (pagerAdapter.getCount() > 1) {
                if (AppSettings.openPostLinkInReader) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    viewPager.setCurrentItem(2, false);
                }
            } else {
                LinkHandler.openLink(getContext(), h.getMessage(), null, null, true, null);
            }
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, so no event reaches the fragment during the rest of
        // the pause.
        EventBusHelper.unregisterSafely(this);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed. This subscription is not sticky, so messages posted while
        // paused are not delivered later.
        EventBusHelper.registerSafely(this);
    }
}
