/*
 * Shows the comment thread of one submission in a RecyclerView and drives everything around it:
 * sorting, the level/time/author/text navigator, text-to-speech controls, live streaming of new
 * comments, the reply button and the options menu. onCreate reads the arguments, and onCreateView
 * either reuses a CommentListAdapter kept in CommentCache or builds a new one. onActivityCreated
 * wraps that list in a CommentAdapter, which also serves as the speech player, and posts the first
 * reloadComments call. The presenter reports back through onPrimary and onSecondary, and EventBus
 * events are handled only when they name this fragment's presenter or activity. onPause stores the
 * adapter and scroll position in CommentCache so a later view can restore them.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.VisibleFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import app.accounts.AccountManager2;
import app.ads3.AdManager;
import app.elmevel.ElmeVelManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import cache.ModelCache;
import app.comments.CommentAdapter;
import app.comments.CommentCache;
import app.comments.CommentListAdapter;
import app.comments.CommentCallbacks;
import app.comments.CommentNavigation;
import app.comments.CommentPresenter;
import app.comments.CommentThreadPresenter;
import app.comments.CommentTreeNode;
import app.comments.CommentViewModel;
import com.afollestad.materialdialogs.MaterialDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.holder.ActionPair;
import app.holder.ActivityOwner;
import app.holder.ActivityToggleHolder;
import app.holder.ClientHolder;
import app.holder.ClientTimeHolder;
import events.CloseSwipeBackEvent;
import app.holder.FeedHolder;
import app.holder.NetworkHolder;
import events.ReloadHolder;
import app.holder.SessionHolder;
import app.holder.SubmissionInfoHolder;
import app.holder.ThemeRefHolder;
import app.feed2.PostActions;
import app.filter4.SubmissionFilter;
import java.util.concurrent.atomic.AtomicBoolean;
import app.actions.ContributionActions;
import app.recents.RecentsStore;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import app.link.LinkOpener;
import app.prefs.AnimationPrefs;
import app.prefs.CommentPrefs;
import app.prefs.ViewPrefs;
import app.presenter.SubmissionContext;
import app.profile.UserInfoFragment;
import app.reddit.model.SortType;
import net.dean.jraw.models.JsonModel;
import app.text.ReplyCache;
import app.settings.AppSettings;
import speech.BackwardState;
import speech.IdleState;
import speech.PlayingState;
import speech.ReaderControls;
import speech.ReaderState;
import speech.TtsReader;
import app.cache2.SubmissionCache;
import theme.ThemeCache;
import app.theme.ThemeTinter;
import app.ui.CommentScrollTracker;
import app.ui.FragmentVisibilityTracker;
import app.ui3.ClickListener;
import ui.ContextRegistry;
import app.util5.AppUtils;
import app.util5.ContributionCache;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.FragmentHolder;
import app.util5.IconSpans;
import app.util5.MathUtils;
import app.util5.MenuIconTinter;
import app.util5.PostUtils;
import app.util5.ResourceUtils;
import app.util5.TimeUtils;
import app.util5.UiHelper;
import app.util5.ViewAnimations;
import app.util5.ViewUtils;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.CommentSearchActivity;
import o.o.joey.Activities.OtherDiscussionsActivity;
import o.o.joey.Activities.ReplyActivity;
import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.Activities.SubSideBarActivity;
import o.o.joey.CustomViews.LinearLayoutManagerS;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.SettingActivities.CommentSettings;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.ThreadMode;
import net.dean.jraw.RedditClient;

public class CommentFragment extends VisibleFragment implements CommentCallbacks.ActionListener, CommentAdapter.ListController, CommentPresenter.CommentCallback {

    /**
     * Set in onViewCreated and cleared in onDestroyView. updateArchiveIcons and the delayed first
     * reload check it for null to detect that the view has already been torn down.
     */
    View rootView;
    RecyclerView commentList;

    /**
     * Kept without any "t3_" prefix, because newInstance strips the first occurrence before
     * storing it. It is passed to the list adapter as the thread id.
     */
    String submissionId;
    String subreddit;
    String submissionToken;
    /**
     * The submission handed in through the ContributionCache token, which may be null.
     * liveSubmission holds the one delivered by the loaded list, and CommentCache is keyed by this
     * field rather than by liveSubmission.
     */
    Submission submission;

    /**
     * The comment id to focus on, where an empty string means the whole thread. highlightCount is
     * passed to setNthLevel; the full-context button raises it to 1000.
     */
    String highlightContext;
    int highlightCount;

    Submission liveSubmission;
    /**
     * Holds the submission captured at the previous load success, so that updateLastSubmission can
     * persist it on the next one.
     */
    private Submission pendingSubmission;
    /**
     * Becomes true after the first save in refreshSubmission and is never reset, so the fallback
     * partial save runs at most once per fragment.
     */
    private boolean submissionLoaded = false;
    private boolean trackingListActive = false;

    SortType submissionSort;
    /**
     * Stays false while every sort change came from setSortType(..., true). It must be false for
     * updateActionBarTitle to add the suggested-sort prefix.
     */
    boolean sortUserChosen;

    /**
     * These three flags decide which icons appear in the info bar built by updateArchiveIcons.
     */
    boolean isArchived;
    boolean isLocked;
    boolean noParticipation;
    View streamContainer;
    /**
     * May be an adapter taken over from CommentCache, in which case it outlives this fragment;
     * detachAdapter clears its listeners when the view is destroyed.
     */
    CommentListAdapter commentTree;
    CommentAdapter commentAdapter;
    /**
     * Points at the same object as commentAdapter. onActivityCreated assigns it after creating the
     * adapter, and every call through it is null-checked first.
     */
    ReaderControls player;
    LinearLayoutManagerS layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton fab;
    ImageView updateStopImage;
    TextView updateTextView;

    /**
     * Starts as null and is only ever set to streaming or stopped by setStreamState.
     */
    StreamState streamState;
    /**
     * Holds the number of upcoming countdown ticks to skip, so that a success or error message
     * stays on screen before "update in" text replaces it.
     */
    int countdown = 0;
    /**
     * Holds the last state reported through onPlayStateChanged. setupTtsButtons replays it into
     * the controls each time the page is shown.
     */
    ReaderState readerState = IdleState.getInstance();

    MenuItem replyMenuItem;
    MenuItem otherDiscussionsItem;
    /**
     * Set through setLoadingMore when needsRefresh is true. autoLoadMore clears it, but only once
     * the page is shown.
     */
    private boolean loadingMore;
    private boolean isActive = false;
    /**
     * Turned on by a ReloadHolder event and reset only in onCreate. While it is on,
     * saveScrollPosition writes nothing.
     */
    boolean ignoreUpdates = false;
    /**
     * Records in onPause whether the list was streaming, so that onResume can call startStreaming
     * again.
     */
    private boolean resumeStreaming = false;
    /**
     * Built in onCreateOptionsMenu. When the page was not visible at that time, menuPending is
     * true and onShown runs the updater.
     */
    Runnable menuUpdater;
    boolean menuPending = false;
    /**
     * Read from the "ETL" argument and fixed for the fragment's life. It picks the
     * SubmissionContext and enables saveToCache. trackingListActive is a separate flag that
     * refreshSubmission sets.
     */
    private boolean fromTrackingList;



    /**
     * Made visible by loadComments whenever a highlight is set, so that the view-all button can
     * return to the full thread.
     */
    View singleThreadInfoContainer;
    View viewFullContextButton;
    View viewAllThreadsButton;

    //counts comment reloads, the streaming tutorial is shown after the second one
    private int streamTutorialCount;

    /**
     * Mirrors the last updateFab decision. The scroll listener in setupFab reads it to decide
     * whether scrolling up may show the FAB again.
     */
    private boolean canReply;

    /**
     * These flags are handed to the adult-content warning in autoLoadMore; needsRefresh reads
     * loadAboveState to decide whether loading is still needed.
     */
    private AtomicBoolean loadAboveState = new AtomicBoolean(false);
    private AtomicBoolean loadBelowState = new AtomicBoolean(false);

    /**
     * Shared with the blocked-user warning; showSubmissionPrompts stops showing it once
     * sidebarBelowState is true.
     */
    private AtomicBoolean sidebarAboveState = new AtomicBoolean(false);
    private AtomicBoolean sidebarBelowState = new AtomicBoolean(false);


    /**
     * True when restoreAdapter reused a cached list. In that case reloadComments(true) skips both
     * the setup and the network reload.
     */
    private boolean restoredFromCache = false;

    /**
     * The view-all button clears the highlight so that the reload fetches the whole thread.
     * Pull-to-refresh first saves the submission with respectTrackingList true, so the save is not
     * skipped even after an earlier full save.
     */
    private void bindListeners() {
        viewAllThreadsButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                highlightContext = "";
                reloadComments(false);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSubmission(true);
                reloadComments(false);
            }
        });
    }

    /**
     * The button shows only while a highlight is active and the first loaded comment has a
     * parent_id starting with "t1_". Any exception while reading the JSON leaves the button
     * hidden.
     */
    private void updateParentButton(final Submission submission) {
        boolean showView = false;

        try {
            if (hasHighlight()
                    && submission != null) {

                CommentNode firstNode = submission.getComments();

                if (firstNode != null
                        && firstNode.getImmediateSize() > 0) {
                    CommentNode commentNode = firstNode.get(0);
                    if (commentNode != null) {
                        JsonModel model = commentNode.getComment();
                        if (model != null
                                && AppUtils.hasNonNullAtPath(model.getDataNode(), "parent_id")
                                && StringUtils.startsWith(model.getDataNode()
                                                .get("parent_id").asText(),
                                        "t1_")) {
                            showView = true;
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        }

        ViewUtils.setVisible(viewFullContextButton, showView);

        if (showView) {
            viewFullContextButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // The first click raises highlightCount to 1000 and reloads in place. A later
                    // click, with the count already at 1000, opens the thread through LinkOpener
                    // at level 1000 from the first comment id.
                    try {
                        //already at the maximum, open the full thread instead
                        if (highlightCount >= 1000) {
                            LinkOpener.openLink(getContext(), submission.getSubredditName(), submission.getId(),
                                    PostUtils.getFirstCommentId(submission), 1000, false);
                            return;
                        }

                        highlightCount = 1000;
                        reloadComments(false);
                    } catch (Throwable ignore) {
                    }
                }
            });
        }
    }


    /**
     * Missing keys fall back to "" or to the defaults shown. With no arguments at all, the method
     * returns before the sort is set, leaving submissionSort null.
     */
    private void readArguments() {
        Bundle args = getArguments();

        if (args == null) {
            return;
        }

        submissionId = args.getString("submission", "");
        subreddit = args.getString("subreddit", "");
        submissionToken = args.getString("submission_token", "");

        // The cached submission fills in the subreddit or id only where the arguments left them
        // empty; explicit arguments always take precedence.
        if (!StringUtils.isEmpty(submissionToken)) {
            setOriginalSubmission((Submission) ContributionCache.getInstance().getContribution(submissionToken));
            if (submission != null) {
                if (StringUtils.isEmpty(subreddit)) {
                    subreddit = submission.getSubredditName();
                }
                if (StringUtils.isEmpty(submissionId)) {
                    submissionId = submission.getId();
                }

                isLocked = BooleanUtils.isTrue(submission.isLocked());
                isArchived = BooleanUtils.isTrue(submission.isArchived());
            }
        }

        // resolveSortType receives the submission even when it is null. Passing true keeps
        // sortUserChosen false, so this starting sort counts as automatic.
        SortType sort = CommentNavigation.resolveSortType(submission);
        setSortType(sort, true);

        noParticipation = args.getBoolean("np", false);
        fromTrackingList = args.getBoolean("ETL", false);

        highlightContext = args.getString("highlight_context", "");
        highlightCount = args.getInt("EXTRA_HIGHLIGHT_CONTEXT_COUNT", 1);

        // Without a subreddit name, the action bar title would be empty, so the submission is
        // fetched to learn it.
        if (StringUtils.isEmpty(subreddit)) {
            //force update subreddit
            new LoadSubmissionTask().start();
        }
    }

    /**
     * This task is started through start(), never through execute() directly. start() asks
     * AccountManager2 for a client, and onLoginFinished executes the task only on NO_EXCEPTION or
     * UNKNOWN_EXCEPTION; any other error type drops the request silently.
     */
    private class LoadSubmissionTask extends AsyncTask<Void, Void, String> implements AccountManager2.LoginCallback {
        Submission submissionResult;
        private RedditClient callback;
        boolean startRequested = false;

        @Override
        public void onLoginFinished(List<Exception> exceptions, RedditClient callback) {
            if (isCancelled()) {
                return;
            }

            ErrorClassifier.ErrorType error = ErrorClassifier.classifyAll(exceptions);

            if (error == ErrorClassifier.ErrorType.NO_EXCEPTION
                    || error == ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION) {
                this.callback = callback;
                execute();
            }
        }

        /**
         * Runs on the background thread and writes isLocked and isArchived of the fragment
         * directly. When the fetch fails it calls cancel(true), so AsyncTask skips onPostExecute
         * and the subreddit stays empty.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                Submission submission = callback.getSubmission(submissionId);
                submissionResult = submission;

                isLocked = BooleanUtils.isTrue(submission.isLocked());
                isArchived = BooleanUtils.isTrue(submission.isArchived());

                return submission.getSubredditName();
            } catch (Exception e) {
                ErrorClassifier.classify(e);
                cancel(true);
            }

            return null;
        }

        /**
         * Runs on the main thread with the fetched subreddit name. It refreshes the info bar, and
         * it updates the title only when this page is the one shown, because the action bar is
         * shared.
         */
        @Override
        protected void onPostExecute(String subreddit) {
            CommentFragment.this.subreddit = subreddit;

            CommentFragment.this.updateArchiveIcons();

            if (isShownPage()) {
                CommentFragment.this.updateActionBarTitle();
            }
        }

        /**
         * The main-thread check is needed because the task later calls execute(), which AsyncTask
         * requires on the main thread. startRequested is set before authenticating so that
         * onPreExecute accepts the run.
         */
        public LoadSubmissionTask start() {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                throw new IllegalStateException("Can only be called from Main Thread");
            }

            startRequested = true;
            AccountManager2.getInstance().authenticate(
                    MyApplication.getInstance(),
                    false,
                    this
            );
           return this;
        }

        @Override
        protected void onPreExecute() {
            if (!startRequested) {
                throw new IllegalStateException("use start");
            }
        }
    }

    /**
     * Callers in loadComments and onSecondary turn a true result into setLoadingMore(true). On a
     * shown page, that opens the adult-content warning.
     */
    private boolean needsRefresh(Submission submission) {
        if (submission == null) {
            return false;
        }

        // This is true only for logged-out users when isNsfw() is true and loadAboveState has not been
        // set yet.
        return !AppUtils.isLoggedIn()
                && BooleanUtils.isTrue(submission.isNsfw())
                && !BooleanUtils.isTrue(loadAboveState.get());
    }

    private void showCollapseTutorial() {
        TutorialMaster.showMessageOnce(
                0L,
                "COLLAPSE_LEVEL_N_DIALOG",
                R.string.tutorial_collapse_level_n_dialog);
    }


    /**
     * Shows the blocked-user warning when the author is blocked or the submission's subreddit is
     * filtered. Once sidebarBelowState has been set to true, the warning is not shown again.
     */
    private void showSubmissionPrompts(Submission submission) {
        if (submission == null) {
            return;
        }

        boolean isAuthorBlocked = PostUtils.isAuthorBlocked(submission);
        boolean isFromNonSubreddit = SubmissionFilter.isSubmissionInFilteredSubreddit(submission);


        if (isAuthorBlocked || isFromNonSubreddit) {
            if (BooleanUtils.isTrue(sidebarBelowState.get())) {
                return;
            }

            UserInfoFragment.showBlockedUserWarning(
                    sidebarAboveState,
                    sidebarBelowState,
                    getContext(),
                    getActivity(),
                    null,
                    null,
                    isAuthorBlocked);
        }
    }

    /**
     * Does nothing once the list cannot move further down. Otherwise it searches from the first
     * visible row for the next item matching the current navigator filter.
     */
    private void scrollDownIfScrollable() {
        if (!commentList.canScrollVertically(1)) {
            return;
        }

        int target = findTargetPosition(layoutManager.findFirstVisibleItemPosition(), true);
        scrollToPosition(target);
    }

    /**
     * ALL_COMMENTS and ONE_TO_N_LEVEL_COMMENTS search in absolute terms, while every other type
     * searches relative to the start position. Only one extra argument is filled per type; for
     * example, TIME passes timeFilter (minutes) as the navigator value, SEARCH_TEXT passes
     * textFilter as the search value, and OP passes both as null.
     */
    private int findTargetPosition(int start, boolean isDown) {
        commentAdapter.getItemCount();

        boolean isRelative;
        Integer commentNavigatorFilter = null;
        String commentSearchFilter = null;

        switch (commentFilter) {
            case ALL_COMMENTS:
            case ONE_TO_N_LEVEL_COMMENTS:
                isRelative = false;
                break;
            default:
                isRelative = true;
        }

        switch (commentFilter) {
            case ONE_TO_N_LEVEL_COMMENTS:
                commentNavigatorFilter = compassLevel;
                break;
            case TIME:
                commentNavigatorFilter = timeFilter;
                break;
            case SEARCH_AUTHOR:
                commentSearchFilter = authorFilter;
                break;
            case SEARCH_TEXT:
                commentSearchFilter = textFilter;
                break;
        }

        return commentTree.findNext(
                commentFilter,
                start,
                isDown,
                isRelative,
                commentNavigatorFilter,
                commentSearchFilter);
    }

    /**
     * The level picked in the dialog goes straight to the presenter, which collapses comments at
     * that depth.
     */
    private void showCollapseDialog() {
        CommentNavigation.LevelListener listener = new CommentNavigation.LevelListener() {
            @Override
            public void onLevelSelected(int level) {
                commentTree.getPresenter().collapseLevel(level);
            }
        };

        CommentNavigation.showLevelDialog(getContext(), listener);
    }

    private void scrollUpIfScrollable() {
        if (!commentList.canScrollVertically(-1)) {
            return;
        }

        int target = findTargetPosition(layoutManager.findFirstVisibleItemPosition(), false);

        scrollToPosition(target);
    }


    /**
     * Consumes the loading flag only on a visible page. If needsRefresh turned it on while the
     * page was off-screen, the flag survives until onShown calls this method again, so the warning
     * appears only to someone looking at this thread.
     */
    private void autoLoadMore() {
        if (!isLoadingMore()
                || !isShownPage()) {
            return;
        }

        setLoadingMore(false);

        UserInfoFragment.showAdultWarning(
                loadBelowState,
                loadAboveState,
                getContext(),
                getActivity(),
                null,
                null);
    }

    /**
     * Called on every reload. The count rises only while the tutorial is still unseen, so the
     * first two reloads never show it. After that, the list must be idle and the live submission
     * must be a self post.
     */
    private void showStreamTutorial() {
        if (TutorialMaster.getPrefs().allShown("STREAM_COMMENTS")) {
            return;
        }

        streamTutorialCount++;

        if (streamTutorialCount <= 2) {
            return;
        }

        if (commentTree == null
                || commentTree.isAnyLoading()) {
            return;
        }

        if (liveSubmission == null
                || !BooleanUtils.isTrue(liveSubmission.isSelfPost())) {
            return;
        }

        TutorialMaster.showActionSnackbar(
                0L,
                "STREAM_COMMENTS",
                AppUtils.getString2(R.string.stream_comment_tutorial),
                AppUtils.getString2(R.string.overflow_menu),
                new Runnable() {
                    // The snackbar action opens the overflow menu of the current activity, where
                    // the streaming option sits. A failure, such as no current activity, is
                    // ignored.
                    @Override
                    public void run() {
                        try {
                            MyApplication
                                    .getCurrentActivity()
                                    .openOptionsMenu();
                        } catch (Throwable ignore) {}
                    }
                },
                AppUtils.getString2(R.string.got_it),
                null
        );
    }



    private void setCountdown(int update) {
        countdown = update;
    }

    /**
     * Marks the tutorial as shown before displaying it, so the toast appears once per preferences
     * store, on the first backward state.
     */
    private void showTtsBatteryTutorial() {
        if (TutorialMaster.getPrefs().allShown("TBUT")) {
            return;
        }

        TutorialMaster.getPrefs().markShown("TBUT");
        UiHelper.showLongToastRes(R.string.tts_battery_usage_tutorial, 4);
        UiHelper.showLongToastRes(R.string.tts_battery_usage_tutorial, 4);
    }

    /**
     * Only these views belong to this fragment's own layout. The FAB, stream bar, navigator and
     * TTS controls are looked up in the activity instead.
     */
    private void bindViews(View view) {
        commentList = view.findViewById(R.id.recyclerView_comment_fragment);
        singleThreadInfoContainer = view.findViewById(R.id.single_thread_info_container);
        viewAllThreadsButton = view.findViewById(R.id.view_all_threads_button);
        viewFullContextButton = view.findViewById(R.id.view_full_context_button);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout_comment_fragment);
    }


    /**
     * Empty strings are not stored, so readArguments sees its "" defaults for them. For example, a
     * submissionId of "t3_abc" is stored as "abc". A null np leaves the key out, which
     * readArguments reads as false, while level and etl are always stored.
     */
    public static CommentFragment newInstance(
            String subreddit,
            String commentId,
            int level,
            String submissionId,
            String submissionToken,
            Boolean np,
            boolean etl) {

        CommentFragment c = new CommentFragment();
        Bundle args = new Bundle();

        if (!StringUtils.isEmpty(subreddit)) {
            args.putString("subreddit", subreddit);
        }

        if (!StringUtils.isEmpty(commentId)) {
            args.putString("highlight_context", commentId);
        }

        args.putInt("EXTRA_HIGHLIGHT_CONTEXT_COUNT", level);

        if (!StringUtils.isEmpty(submissionId)) {
            if (submissionId.contains("t3_")) {
                submissionId = submissionId.replaceFirst("t3_", "");
            }

            args.putString("submission", submissionId);
        }

        if (!StringUtils.isEmpty(submissionToken)) {
            args.putString("submission_token", submissionToken);
        }

        if (np != null) {
            args.putBoolean("np", np);
        }


        args.putBoolean("ETL", etl);

        c.setArguments(args);
        return c;
    }


    /**
     * A list adapter taken from CommentCache can outlive this fragment, so its callbacks are cut
     * here to keep it from calling into a destroyed view.
     */
    private void detachAdapter() {
        if (commentTree != null) {
            commentTree.setCommentListener(null);
            commentTree.setActionListener(null);
        }
    }

    /**
     * The cached entry is reused only when it has an adapter and a presenter, was saved with the
     * same sort, and its presenter's context submission is this very Submission instance (checked
     * by reference). Any mismatch builds a fresh adapter for the tracking-list or normal screen.
     */
    private void restoreAdapter() {
        final CommentCache.CommentCacheEntry entry = CommentCache.get(submission);
        if (entry == null
                || entry.getAdapter() == null
                || entry.getAdapter().getPresenter() == null
                || entry.getSortType() != submissionSort
                || submission != entry.getAdapter().getPresenter()
                .getContextSubmission()) {
            restoredFromCache = false;
            commentTree = new CommentListAdapter(fromTrackingList
                    ? SubmissionContext.COMMENTSCREEN_TRACKING_LIST
                    : SubmissionContext.COMMENTSCREEN);
        } else {
            commentTree = entry.getAdapter();
            commentTree.getPresenter().setAutoRefresh(true);
            setSubmission(commentTree.getSubmission());
            // Posted because onCreateView creates layoutManager only after this method returns.
            // The saved position and offset are applied once the list exists.
            commentList.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(entry.getPosition(),
                            entry.getOffset());
                    updateFab(submission);
                }
            });
            restoredFromCache = true;
        }
    }

    private void setupSwipeRefresh() {
        AppUtils.applyRefreshColors(swipeRefresh);
    }

    /**
     * Runs on each ClientTimeHolder tick. After onLoadSuccess sets the count to 1, the next tick
     * only decrements it, leaving the success text visible; the tick after that shows the
     * remaining time. For example, a millis value of 15000 is shown as 15 seconds.
     */
    private void updateCountdown(long millis) {
        if (countdown > 0) {
            countdown = countdown - 1;
            return;
        }

        String time = AppUtils
                .getFormattedString(
                        R.string.update_in_string,
                        millis / 1000L);
        updateTextView.setText(time);
    }


    /**
     * Both filters are built once per fragment. updatePlayerUi compares the arrows' current filter
     * by reference and sets a filter only when it differs.
     */
    private ColorFilter playingFilter = new PorterDuffColorFilter(
            ResourceUtils.resolveColor(
                    MyApplication.getInstance(),
                    R.color.player_controls),
            PorterDuff.Mode.SRC_ATOP);

    private ColorFilter pausedFilter =
            new PorterDuffColorFilter(
                    ResourceUtils.resolveColor(
                            MyApplication.getInstance(),
                            R.color.defunct_player_control),
                    PorterDuff.Mode.SRC_ATOP);

    private ReaderState getPlayerState() {
        if (player != null) {
            return player.getState();
        }

        return null;
    }

    /**
     * The keep-screen-on flag is cleared first, and only the playing state adds it back. Idle or
     * null hides the player, folds the settings panel and shows the navigator again if it is
     * enabled. A state matching none of the three branches only clears the flag.
     */
    private void updatePlayerUi(ReaderState state) {
        try {
            getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }

        if (state == IdleState.getInstance() || state == null) {
            ttsContainer.setVisibility(View.GONE);
            if (ttsSettingsPanel.getVisibility() != View.GONE) {
                ttsSettingsPanel.setVisibility(View.GONE);
                ViewUtils.setBackgroundDrawable(ttsControlContainer, null);
            }

            if (AppSettings.showCommentNavigator) {
                navigationContainer.setVisibility(View.VISIBLE);
            }

            ttsPlayPause.setImageResource(R.drawable.play);
        } else if (state == PlayingState.getInstance()) {
            try {
                getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
            }

            navigationContainer.setVisibility(View.GONE);
            ttsContainer.setVisibility(View.VISIBLE);
            ttsPlayPause.setImageResource(R.drawable.pause);

            if (ttsUp.getColorFilter() != playingFilter) {
                ttsUp.setColorFilter(playingFilter);
            }

            if (ttsDown.getColorFilter() != playingFilter) {
                ttsDown.setColorFilter(playingFilter);
            }
        } else if (state == BackwardState.getInstance()) {
            navigationContainer.setVisibility(View.GONE);
            ttsContainer.setVisibility(View.VISIBLE);
            ttsPlayPause.setImageResource(R.drawable.play);

            if (ttsUp.getColorFilter() != pausedFilter) {
                ttsUp.setColorFilter(pausedFilter);
            }

            if (ttsDown.getColorFilter() != pausedFilter) {
                ttsDown.setColorFilter(pausedFilter);
            }

            showTtsBatteryTutorial();
        }
    }


    /**
     * A countdown of 2 keeps the error text through the next two countdown ticks.
     */
    private void showLoadError(ErrorClassifier.ErrorType callback) {
        updateTextView.setText(AppUtils.getFormattedString(
                R.string.update_excpetion_string,
                callback.getNoRetryMessage()));
        setCountdown(2);
    }


    /**
     * A successful update forces the NEW sort as a user choice, then refreshes the title.
     * updateLastSubmission saves the submission captured at the previous success.
     */
    private void onLoadSuccess() {
        if (submissionSort != SortType.NEW) {
            setSortType(SortType.NEW, false);
            updateActionBarTitle();
        }
        updateTextView.setText(R.string.update_success_string);
        setCountdown(1);
        updateLastSubmission();
    }

    private void onLoadStarted() {
        updateTextView.setText(R.string.update_started_string);
    }

    View navigationContainer;
    View ttsContainer;
    ImageView ttsPlayPause;
    ImageView ttsUp;
    ImageView ttsDown;
    private View resetTtsButton;
    private View voiceButton;
    View ttsControlContainer;
    private View ttsPreviousButton;
    private View ttsNextButton;
    private View ttsStopButton;
    private View ttsVolumeButton;
    View ttsSettingsPanel;

    TextView compassText;
    /**
     * Set from CommentPrefs in setupNavigator and later from the navigator dialog. timeFilter
     * holds minutes, as formatted by TimeUtils.formatMinutes in the title.
     */
    private int compassLevel;
    private int timeFilter;
    private String authorFilter;
    private String textFilter;

    private CommentNavigation.NavigationType commentFilter;

    /**
     * Skipped while no filter is set or the page is hidden, because compassText belongs to the
     * activity. The default branch removes "comments" before "comment"; in the other order, a
     * label such as "Top level comments" would keep a stray "s".
     */
    private void updateTitle() {
        if (commentFilter == null) {
            return;
        }

        if (!isSeenByUser()) {
            return;
        }

        SpannableStringBuilder title = new SpannableStringBuilder();
        switch (commentFilter) {
            case ONE_TO_N_LEVEL_COMMENTS:
                title.append(
                        AppUtils.getFormattedString(R.string.navigation_level_1_to_n_compass_label,
                                compassLevel));
                break;
            case TIME:
                title.append(IconSpans.getInstance().getTimeAgoIcon());
                title.append(" ");
                title.append(TimeUtils.formatMinutes(
                        MyApplication.getInstance(),
                        timeFilter));
                break;
            case SEARCH_AUTHOR:
                title.append(IconSpans.getInstance().getUserIconFallback());
                title.append(" ");
                title.append(authorFilter);
                break;
            case SEARCH_TEXT:
                title.append(IconSpans.getInstance().getSearchIcon());
                title.append(" ");
                title.append(textFilter);
                break;
            default:
                String spanned = StringUtils
                        .replace(
                                commentFilter.label(),
                                "comments",
                                "");
                spanned = StringUtils.replace(spanned, "comment", "");
                title = new SpannableStringBuilder(spanned);
                break;
        }

        compassText.setText(title);
    }


    /**
     * These views are looked up in the activity rather than in this fragment's layout. onShown
     * calls this method again so that their clicks reach the fragment currently shown.
     */
    private void setupNavigatorButtons() {
        if (AppSettings.showCommentNavigator) {
            navigationContainer.setVisibility(View.GONE);
            navigationContainer.setVisibility(View.VISIBLE);
        } else {
            navigationContainer.setVisibility(View.GONE);
        }

        View up = getActivity().findViewById(R.id.up_navigator);
        final View down = getActivity().findViewById(R.id.down_navigator);

        up.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                scrollUpIfScrollable();
            }
        });

        down.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                scrollDownIfScrollable();
            }
        });

        final ImageView compass = getActivity().findViewById(R.id.navigator_compass);

        // The down-arrow tooltip comes first. Its dismissal callback waits 500 ms and then anchors
        // the compass tooltip, so the two never overlap. Each view is posted to so it has been
        // laid out before the tooltip is measured against it.
        if (!TutorialMaster.getPrefs().allShown("COMMENT_NAVIGATOR_DOWN_ARROW")) {
            down.post(new Runnable() {
                @Override
                public void run() {
                    TutorialMaster.showTooltip(TutorialMaster.oneDayMillis,
                            down,
                            0.5f,
                            "COMMENT_NAVIGATOR_DOWN_ARROW",
                            AppUtils.getString2(R.string.comment_nav_down_arrow_tutorial),
                            Tooltip.Gravity.TOP,
                            0,
                            null,
                            false,
                            new Runnable() {
                                @Override
                                public void run() {
                                    UiHelper.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            compass.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TutorialMaster.showTooltip(0L,
                                                            compass,
                                                            0.5f,
                                                            "COMMENT_NAVIGATOR_COMPASS",
                                                            AppUtils.getString2(R.string.comment_nav_compass_tutorial),
                                                            Tooltip.Gravity.TOP,
                                                            0,
                                                            null,
                                                            false,
                                                            null
                                                    );
                                                }
                                            });
                                        }
                                    }, 500L);
                                }
                            });
                }
            });

        }

        ClickListener listener = new ClickListener() {

            @Override
            public void onClicked(View view) {
                // The dialog shows match counts from the presenter, so it stays closed while the
                // comments are loading or failed to load.
                if (commentTree.getPresenter().hasLoadError() ||
                        commentTree.getPresenter().isLoading()) {
                    UiHelper.showShortToastRes(R.string.wait_comment_load, 4);
                    return;
                }

                CommentNavigation.showNavigationDialog(
                        CommentNavigation.getNavigationTypes(),
                        buildSortLabels(CommentNavigation.getNavigationTypes(), commentTree.getPresenter()),
                        commentFilter,
                        getContext(),
                        new CommentNavigation.NavigationCallbacks() {
                    @Override
                    public void onNavigationType(CommentNavigation.NavigationType navigationType) {
                        // Only a type change reaches setCommentFilter and redraws the title. The
                        // level, text, time and author callbacks only store their value for the
                        // next search.
                        setCommentFilter(navigationType);
                    }

                    @Override
                    public void onLevel(int levelTxt) {
                        compassLevel = levelTxt;
                    }

                    @Override
                    public void onTextSearch(String searchText) {
                        textFilter = searchText;
                    }

                    @Override
                    public void onTimeSelected(long timestamp) {
                        // The time arrives as a long and is narrowed to int for the navigator.
                        timeFilter = (int) timestamp;
                    }

                    @Override
                    public void onAuthorSearch(String author) {
                        authorFilter = author;
                    }
                });
            }
        };

        compassText.setOnClickListener(listener);
        compass.setOnClickListener(listener);
        updateTitle();
    }


    /**
     * Labels line up one-to-one with navigationTypes. Only the six listed types get a count; for
     * example, OP with three matching comments becomes its label plus " (3)". Null input returns
     * an empty list.
     */
    private static List<String> buildSortLabels(List<CommentNavigation.NavigationType> navigationTypes,
                                                CommentThreadPresenter listener) {
        List<String> titles = new ArrayList<String>();

        if (navigationTypes == null || listener == null) {
            return titles;
        }

        for (CommentNavigation.NavigationType type : navigationTypes) {
            String description = "";
            switch (type) {
                case OP:
                case YOU:
                case GILDED:
                case NEW:
                case LINK:
                case TOP_LEVEL_COMMENTS:
                    description =  " (" + listener.countMatching(type, null, null) + ")";
                    break;
            }

            titles.add(type.label() + description);
        }

        return titles;
    }

    /**
     * Both views come from the activity. The buttons are wired here only if the page is already
     * visible; otherwise onShown does it.
     */
    private void setupNavigator() {
        navigationContainer = getActivity().findViewById((R.id.navigation_container));
        compassText = getActivity().findViewById((R.id.navigator_compass_textview));
        compassLevel = CommentPrefs.getInstance().getCommentNavigationOneToN();
        setCommentFilter(CommentPrefs.getInstance().getDefaultCommentNav());

        if (isSeenByUser()) {
            setupNavigatorButtons();
        }
    }

    private void setCommentFilter(CommentNavigation.NavigationType navigatorType) {
        commentFilter = navigatorType;
        updateTitle();
    }

    AudioManager audioManager;

    /**
     * Routing the volume keys to the music stream lets them change the speech volume. If the audio
     * service lookup fails, audioManager stays null and the volume part of setupTtsSeekBars is
     * skipped inside its own try.
     */
    private void setupTts() {
        try {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
        }

        ttsContainer = getActivity().findViewById((R.id.tts_container));
        ttsControlContainer = getActivity().findViewById(R.id.tts_control_container);

        ttsPlayPause = getActivity().findViewById((R.id.tts_play_pause));
        ttsSettingsPanel = getActivity().findViewById(R.id.tts_settings_panel);
        ttsDown = getActivity().findViewById((R.id.tts_down));
        ttsPreviousButton = getActivity().findViewById(R.id.tts_previous);
        ttsNextButton = getActivity().findViewById(R.id.tts_next);
        ttsUp = getActivity().findViewById((R.id.tts_up));
        ttsStopButton = getActivity().findViewById(R.id.tts_stop);
        ttsVolumeButton = getActivity().findViewById(R.id.tts_volume_settings);

        resetTtsButton = getActivity().findViewById(R.id.resetTTS);
        voiceButton = getActivity().findViewById(R.id.changeVoiceButton);

        if (isSeenByUser()) {
            setupTtsButtons();
        }
    }

    /**
     * Pitch and speed are stored as floats, and the bars show them as percentOf over the range 0.2
     * to 4. interpolate maps a bar value back into that range. The bars are re-read from
     * AppSettings each time the panel opens or is reset.
     */
    private void setupTtsSeekBars() {
        SeekBar pitchBar = getActivity().findViewById(R.id.tts_pitch_seekbar);
        SeekBar speedBar = getActivity().findViewById(R.id.tts_speed_seekbar);
        SeekBar volumeBar = getActivity().findViewById(R.id.tts_volume_seekbar);

        final TextView pitchText = getActivity().findViewById(R.id.tts_pitch_textView);
        final TextView speedText = getActivity().findViewById(R.id.tts_speed_textView);
        final TextView volumeText = getActivity().findViewById(R.id.tts_volume_textView);

        ThemeTinter.tintSeekBar(pitchBar);
        ThemeTinter.tintSeekBar(speedBar);
        ThemeTinter.tintSeekBar(volumeBar);


        pitchBar.setProgress(MathUtils.percentOf(0.2f, 4f, AppSettings.ttsPitch));
        speedBar.setProgress(MathUtils.percentOf(0.2f, 4f, AppSettings.ttsSpeed));

        pitchText.setText(AppUtils.getFormattedString(R.string.tts_pitch_string, AppSettings.ttsPitch));
        speedText.setText(AppUtils.getFormattedString(R.string.tts_speed_string, AppSettings.ttsSpeed));

        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Records whether speech was playing when the drag began. The change is applied on
            // release, and playback is stopped only if this flag is true.
            boolean wasPlaying = false;

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The value is saved and applied only when the finger lifts. onProgressChanged
                // updates just the label, so dragging does not keep resetting the speech engine.
                float input = MathUtils.interpolate(bar.getProgress(), 0.2f, 4);
                AppSettings.prefs.edit().putFloat("PREF_TTS_PITCH", input).apply();

                TtsReader.getInstance().setPitch(input);

                if (wasPlaying) {
                    if (player != null) {
                        player.stop();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (getPlayerState() == PlayingState.getInstance()) {
                    wasPlaying = true;
                    if (player != null) {
                        player.pause();
                    }
                } else {
                    wasPlaying = false;
                }
            }

            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean b) {
                float newPitch = MathUtils.interpolate(value, 0.2f, 4);
                pitchText.setText(AppUtils.getFormattedString(R.string.tts_pitch_string, newPitch));
            }
        });

        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            boolean wasPlaying = false;

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                float input = MathUtils.interpolate(bar.getProgress(), 0.2f, 4);
                AppSettings.prefs.edit().putFloat("PREF_TTS_SPEED", input).apply();

                TtsReader.getInstance().setSpeechRate(input);

                if (wasPlaying) {
                    if (player != null) {
                        player.stop();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (getPlayerState() == PlayingState.getInstance()) {
                    wasPlaying = true;
                    if (player != null) {
                        player.pause();
                    }
                } else {
                    wasPlaying = false;
                }
            }

            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean b) {
                float newSpeed = MathUtils.interpolate(value, 0.2f, 4);
                speedText.setText(AppUtils.getFormattedString(R.string.tts_speed_string, newSpeed));
            }
        });

        // The bar's range is the device's maximum music volume. Each step writes the volume
        // immediately with no flags, so no system volume panel appears.
        try {
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeText.setText(AppUtils.getFormattedString(
                    R.string.tts_volume_textView,
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));

            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onProgressChanged(SeekBar bar, int value, boolean b) {
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
                        volumeText.setText(AppUtils.getFormattedString(
                                R.string.tts_volume_textView,
                                value));
                    } catch (Exception ignore) {
                    }
                }
            });

        } catch (Exception ignore) {
        }
    }


    /**
     * Replays the stored reader state into the controls, then binds each control to the shared
     * player. Every handler null-checks player, so a tap before onActivityCreated does nothing.
     */
    private void setupTtsButtons() {

        updatePlayerUi(readerState);

        ttsStopButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (player != null) {
                    player.setContinuous(false);
                }
            }
        });

        ttsDown.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (player != null) {
                    player.play();
                }
            }
        });

        ttsPreviousButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (player != null) {
                    player.previous();
                }
            }
        });

        // Playing pauses and the backward state stops. Any other state makes the button do
        // nothing.
        ttsPlayPause.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (getPlayerState() == PlayingState.getInstance()) {
                    if (player != null) {
                        player.pause();
                    }
                } else if (getPlayerState() == BackwardState.getInstance()) {
                    if (player != null) {
                        player.stop();
                    }
                }
            }
        });


        ttsNextButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (player != null) {
                    player.next();
                }
            }
        });

        ttsUp.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (player != null) {
                    player.replay();
                }
            }
        });


        // Opening the panel re-reads the bars first so they match the stored settings, then themes
        // the control strip. Closing removes that background again.
        ttsVolumeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (ttsSettingsPanel.getVisibility() != View.VISIBLE) {
                    setupTtsSeekBars();
                    ViewAnimations.expandHeight(ttsSettingsPanel, true);
                    ttsControlContainer.setBackgroundColor(
                            ThemeCache.getThemeForView(
                                    CommentFragment.this
                                            .getView()).getSubjectBackground());
                } else {
                    ViewAnimations.collapseAndHide(ttsSettingsPanel);
                    ViewUtils.setBackgroundDrawable(ttsControlContainer, null);
                }
            }
        });

        voiceButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (player != null) {
                    getPlayerState();
                }

                // Opens the system text-to-speech settings screen. Devices without that screen
                // make startActivity throw, which is turned into a toast.
                Intent intent = new Intent();
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    UiHelper.showLongToastRes(R.string.tts_setting_fail_open, 4);
                }
            }
        });

        // Pauses playback if it was running, writes 1.0 for both speed and pitch, then refreshes
        // the bars and the reader from AppSettings. Playback is stopped afterward only if it had
        // been playing.
        resetTtsButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                boolean wasPlaying = getPlayerState() == PlayingState.getInstance();

                if (wasPlaying) {
                    if (player != null) {
                        player.pause();
                    }
                }

                AppSettings.prefs.edit().putFloat("PREF_TTS_SPEED", 1.0f).apply();
                AppSettings.prefs.edit().putFloat("PREF_TTS_PITCH", 1.0f).apply();

                setupTtsSeekBars();

                TtsReader.getInstance().setPitch(AppSettings.ttsPitch);
                TtsReader.getInstance().setSpeechRate(AppSettings.ttsSpeed);

                if (wasPlaying) {
                    if (player != null) {
                        player.stop();
                    }
                }
            }
        });
    }

    private boolean hasHighlight() {
        return !StringUtils.isEmpty(highlightContext);
    }


    /**
     * An intent cannot carry the loaded list object, so it is parked in ModelCache under a random
     * UUID and only that key is passed. Without a loaded submission, a wait toast is shown
     * instead.
     */
    private void openSearch() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (commentTree == null || commentTree.getSubmission() == null) {
            UiHelper.showShortToastRes(R.string.wait_comment_load, 4);
            return;
        }

        Intent intent = new Intent(context, CommentSearchActivity.class);
        String token = UUID.randomUUID().toString();
        ModelCache.getInstance().put(token, commentTree);
        intent.putExtra("9820132kj", token);
        context.startActivity(intent);
    }



    /**
     * The selection counts as a user choice, so the suggested-sort prefix disappears from the
     * subtitle. The title is touched only when the page is shown, because the action bar is
     * shared. The thread is then reloaded with the new sort.
     */
    private void showSortDialog() {
        MaterialDialog.ListCallbackSingleChoice listener = new MaterialDialog.ListCallbackSingleChoice() {

            @Override
            public boolean onSelection(
                    MaterialDialog dialog,
                    View view,
                    int i,
                    CharSequence text) {
                setSortType(CommentNavigation.sortOptions.get(i), false);
                if (isShownPage()) {
                    updateActionBarTitle();
                }
                reloadComments(false);
                return true;
            }
        };

        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(getContext());
        builder.title(R.string.sort_comment_choice_title);
        builder.items(CommentNavigation.sortLabels());
        builder.itemsCallbackSingleChoice(
                CommentNavigation.indexOfSortType(submissionSort),
                listener);

        UiHelper.showFullscreenDialog(
                builder.build());
    }


    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Opens the chosen comment through LinkOpener at level 0. Errors, including a liveSubmission
     * that has not loaded yet, are swallowed.
     */
    @Override
    public void onItemSelected(String commentId) {
        try {
            LinkOpener.openLink(getContext(), liveSubmission.getSubredditName(), liveSubmission.getId(), commentId, 0, false);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns the flag set by refreshSubmission after a full save, not the "ETL" argument held in
     * fromTrackingList.
     */
    public boolean isFromTrackingList() {
        return trackingListActive;
    }

    @Override
    public boolean isItemSelected() {
        return true;
    }

    @Override
    protected String screenName() {
        return "cf";
    }

    /**
     * The title is the subreddit name. The subtitle is the sort label, with the SUGGESTED label in
     * front when the default sort preference is SUGGESTED, the user has not picked a sort and the
     * submission has a suggested sort. The subtitle is set only for a BaseActivity with a toolbar,
     * and is posted to that toolbar.
     */
    void updateActionBarTitle() {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (!(activity instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity tempActivity = (AppCompatActivity) activity;
        if (tempActivity.getSupportActionBar() == null) {
            return;
        }

        tempActivity
                .getSupportActionBar()
                .setTitle(subreddit);

        String sortString = null;
        if (submissionSort != null) {
            sortString = CommentNavigation.sortLabel(submissionSort);
            if (CommentPrefs.getInstance().getDefaultCommentSort() == SortType.SUGGESTED
                    && !sortUserChosen
                    && PostUtils.getSuggestedSort(submission) != null) {
                sortString = CommentNavigation.sortLabel(SortType.SUGGESTED) + ": " +
                        sortString;
            }
        }

        if (activity instanceof BaseActivity) {
            BaseActivity toolbarActivity = (BaseActivity) activity;

            if (toolbarActivity.getToolbar() == null) {
                return;
            }

            final String subtitle = sortString;
            toolbarActivity.getToolbar().post(new Runnable() {
                @Override
                public void run() {
                    if (subtitle != null) {
                        ((AppCompatActivity) activity)
                                .getSupportActionBar()
                                .setSubtitle(Html.fromHtml("<small><small>" +
                                        subtitle +
                                        "</small></small>"));
                    } else {
                        ((AppCompatActivity) activity)
                                .getSupportActionBar()
                                .setSubtitle(null);
                    }
                }
            });
        }
    }

    /**
     * Caches a fifth of the screen height, for example 384 px on a 1920 px screen.
     * onConfigurationChanged clears it so that rotation recomputes it.
     */
    Integer scrollStep = null;

    private int getScrollStep() {
        if (scrollStep == null) {
            scrollStep = DisplayUtils.getScreenHeight() / 5;
        }

        return scrollStep;
    }

    private void scrollToTop() {
        try {
            if (commentList != null) {
                commentList.scrollToPosition(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A negative target, meaning no match, is ignored, and a target past the end is clamped to the
     * last item. Only ALL_COMMENTS scrolls smoothly; filtered jumps snap the target to the top,
     * since they can cross long distances.
     */
    public void scrollToPosition(int targetPosition) {
        if (targetPosition < 0) {
            return;
        }

        if (targetPosition >= commentAdapter.getItemCount()) {
            targetPosition = commentAdapter.getItemCount() - 1;
        }

        if (commentFilter == CommentNavigation.NavigationType.ALL_COMMENTS) {
            commentList.smoothScrollToPosition(targetPosition);
        } else {
            layoutManager.scrollToPositionWithOffset(targetPosition, 0);
        }
    }

    /**
     * Runs each time this page becomes the visible one. It claims the shared activity views
     * (navigator, TTS controls, stream bar, toolbar click, FAB) and finishes any work that was
     * deferred while hidden: the pending menu, the adult warning and the title.
     */
    @Override
    protected void onShown() {
        super.onShown();
        FragmentHolder.getInstance().setFragment(this);
        this.setActive(true);
        this.autoLoadMore();
        this.refreshSubmission(false);
        updateFab(liveSubmission);

        if (menuPending && menuUpdater != null) {
            menuUpdater.run();
        }

        setupNavigatorButtons();
        setupTtsButtons();

        if (streamState == StreamState.streaming) {
            streamContainer.setVisibility(View.VISIBLE);
        } else {
            streamContainer.setVisibility(View.GONE);
        }
        updateActionBarTitle();
        if (getActivity() instanceof BaseActivity) {
            View toolbar = ((BaseActivity) getActivity()).getToolbar();

            if (toolbar != null) {
                toolbar.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (isSeenByUser()) {
                            showSortDialog();
                        }
                    }
                });
            }
        }

        attachSwipeHelper();
    }


    public boolean isActive() {
        return this.isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public void setNsfwContent(boolean adult) {
        // An unchanged value returns early, so the parent is not notified again. A real change is
        // forwarded to an app.browser.ViewUtils parent.
        if (hasNsfwContent() == adult) {
            return;
        }
        super.setNsfwContent(adult);
        if (getParentFragment() instanceof app.browser.ViewUtils) {
            ((app.browser.ViewUtils) getParentFragment()).setNsfwContent(adult);
        }
    }

    /**
     * The presenter signals that loading started. The spinner is switched on through the main
     * looper and then through the view's own queue, so it runs on the UI thread after layout,
     * whatever thread called in.
     */
    @Override
    public void onPrimary() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (swipeRefresh == null) {
                    return;
                }

                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });
            }
        });
    }

    /**
     * The presenter signals that loading finished. This stops the spinner and applies the loaded
     * submission to the flags, ads, warnings, FAB and menu. If a highlight is set, the highlighted
     * comment is scrolled to half a screen from the top, and the scroll state is then saved for
     * CommentCache.
     */
    @Override
    public void onSecondary() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (swipeRefresh == null) {
                    return;
                }

                if (CommentFragment.this.isSeenByUser()) {
                    attachSwipeHelper();
                }


                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                updateArchiveIcons();

                Submission submission = commentTree.getSubmission();
                AdManager.getInstance().rememberSubmission(submission);
                if (needsRefresh(submission)) {
                    setLoadingMore(true);
                }

                showSubmissionPrompts(submission);
                setSubmission(submission);

                // Without an original submission from the arguments, other listeners learn about
                // the thread only from this event carrying the live submission.
                if (CommentFragment.this.submission == null) {
                    EventBus.getDefault().post(new SubmissionInfoHolder(liveSubmission, CommentFragment.this));
                }

                updateFab(submission);

                if (otherDiscussionsItem != null && submission != null) {
                    otherDiscussionsItem.setVisible(BooleanUtils.isNotTrue(submission.isSelfPost()));
                }

                if (!StringUtils.isEmpty(highlightContext)) {
                    int position = commentAdapter.findPositionById(highlightContext);

                    if (position >= 0) {
                        layoutManager
                                .scrollToPositionWithOffset(position, DisplayUtils.getScreenHeight() / 2);
                    }
                }

                saveScrollPosition();
            }
        });
    }

    /**
     * Drives the list's scroll state to dragging and then back to idle through ScrollStateSetter,
     * without moving the list.
     */
    private void attachSwipeHelper() {
        // This is skipped while the presenter is loading. onShown() and onSecondary call it again later.
        if (commentTree == null
                || commentTree.getPresenter() == null
                || commentTree.getPresenter().isLoading()) {
            return;
        }

        new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(commentList, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(commentList, RecyclerView.SCROLL_STATE_IDLE);
    }


    /**
     * The FAB is shown or hidden only while this page is visible and the FAB preference is on,
     * because the button belongs to the activity. Showing it also rebinds its click to this
     * submission.
     */
    private void updateFab(Submission submission) {
        if (submission != null
                && ContributionActions.canInteract(submission)) {
            // canReply mirrors ContributionActions.canInteract, and it also decides whether scrolling
            // up may bring the FAB back.
            canReply = true;
            if (isSeenByUser()
                    && CommentPrefs.getInstance().isShowFab()) {
                if (fab != null) {
                    fab.show(false);
                    ThemeTinter.tintFab(fab);
                    setupFabClick(submission);
                }
            }
        } else {
            canReply = false;
            if (isSeenByUser()
                    && CommentPrefs.getInstance().isShowFab()) {
                if (fab != null) {
                    fab.hide(false);
                }
            }
        }
    }


    /**
     * Skipped on a hidden page, so a hidden page cannot take over the activity's shared FAB.
     */
    private void setupFabClick(final Submission submission) {
        if (!isSeenByUser()
                || submission == null) {
            return;
        }

        fab.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                openReply(submission);
            }
        });
    }


    /**
     * Neither the submission nor the presenter can travel in an intent, so both are parked under
     * random UUIDs in ContributionCache and ReplyCache. Only the keys go into the extras, which
     * lets ReplyActivity hand a new reply back to this presenter.
     */
    private void openReply(Submission submission) {
        if (submission == null) {
            return;
        }

        Context context = getContext();
        Intent intent = new Intent(context, ReplyActivity.class);
        String token = UUID.randomUUID().toString();
        ContributionCache.getInstance().putContribution(token, submission);
        intent.putExtra("extra_contribution_token", token);
        String listenerToken = UUID.randomUUID().toString();
        ReplyCache.getInstance().put(listenerToken, commentTree.getPresenter());
        intent.putExtra("extra_listner_token", listenerToken);
        context.startActivity(intent);
    }

    /**
     * changed is true only for the first load posted by onActivityCreated. With a restored cached
     * list, that call only reattaches the action listener and keeps the restored comments and
     * position. Any other call, such as a refresh or sort change, reconfigures the list and
     * reloads it. Continuous reading is switched off first so speech does not run on into a list
     * being replaced.
     */
    public void reloadComments(boolean changed) {
        if (player != null
                && getPlayerState() != null) {
            player.setContinuous(false);
        }

        loadComments(changed);

        if (!changed || !restoredFromCache) {
            showStreamTutorial();
            commentTree.reload(true);
        }
    }

    /**
     * Pushes the thread id, the focus comment and level, the context submission and the sort into
     * the list before a reload. An empty focus id selects the whole thread.
     */
    private void loadComments(boolean changed) {
        if (!changed || !restoredFromCache) {
            commentTree.setThreadId(submissionId);

            if (hasHighlight()) {
                commentTree.setFocusCommentId(highlightContext);
                commentTree.setNthLevel(highlightCount);
                singleThreadInfoContainer.setVisibility(View.VISIBLE);
            } else {
                commentTree.setFocusCommentId("");
                singleThreadInfoContainer.setVisibility(View.GONE);
            }

            if (submission != null) {
                commentTree.setContextSubmission(submission);

                if (needsRefresh(submission)) {
                    setLoadingMore(true);
                }
            }

            commentTree.setSortType(submissionSort);
        }

        commentTree.setActionListener(CommentFragment.this);
    }


    /**
     * Places the item one scroll step (a fifth of the screen) below the top, clamped the same way
     * as scrollToPosition.
     */
    @Override
    public void scrollToItem(int position) {
        if (position < 0) {
            return;
        }

        if (position >= commentAdapter.getItemCount()) {
            position = commentAdapter.getItemCount() - 1;
        }

        int scrollStep = getScrollStep();
        layoutManager.scrollToPositionWithOffset(position, scrollStep);
    }


    /**
     * Setting the flag true tries to show the adult-content warning at once; if the page is
     * hidden, autoLoadMore leaves the flag on for onShown.
     */
    public void setLoadingMore(boolean update) {
        loadingMore = update;

        if (loadingMore) {
            autoLoadMore();
        }
    }

    /**
     * Only threads opened from the tracking list are pushed to ElmeVelManager.
     */
    private void saveToCache(Submission update) {
        if (fromTrackingList) {
            ElmeVelManager.getInstance()
                    .updateComment(update);
        }
    }

    public void setSortType(SortType sortType, boolean isAutomatic) {

        this.submissionSort = sortType;

        if (!isAutomatic) {
            sortUserChosen = true;
        }
    }

    public void setTrackingList(boolean fromTrackingList) {
        this.trackingListActive = fromTrackingList;
    }



    /**
     * The stop icon passes true. onPause passes whether the list was streaming, so a paused stream
     * can be resumed. Comment animations come back only if enabled, because startStreaming removed
     * the animator.
     */
    private void stopStreaming(boolean isForcePause) {
        if (commentTree != null) {
            commentTree.setPaused(isForcePause);
        }

        setStreamState(StreamState.stopped);

        if (AnimationPrefs.getInstance().isCommentAnimation()) {
            commentList.setItemAnimator(new DefaultItemAnimator());
        }
    }

    /**
     * A full save needs the loaded submission from the list. It also records the thread in recents
     * and sets the tracking flag. Before anything loads, the argument or live submission is saved
     * once as a partial save, guarded by submissionLoaded.
     */
    private void refreshSubmission(boolean respectTrackingList) {
        if (!isActive()) {
            return;
        }

        // Once a full save has run, setTrackingList(true) makes isFromTrackingList() return true.
        // Later calls with false, from onShown() and onDestroyView, then return here.
        if (isFromTrackingList()
                && !respectTrackingList) {
            return;
        }

        if (commentTree != null
                && commentTree.getSubmission() != null) {
            SubmissionCache.getInstance()
                    .saveSubmission(
                            commentTree.getSubmission(),
                            true);
            saveToCache(commentTree.getSubmission());
            setTrackingList(true);
            RecentsStore.getInstance()
                    .addRecent(commentTree.getSubmission());
            submissionLoaded = true;
        }

        if (!submissionLoaded
                && getCurrentSubmission() != null) {
            SubmissionCache.getInstance()
                    .saveSubmission(
                            getCurrentSubmission(),
                            false);
            submissionLoaded = true;
        }
    }

    /**
     * Each success saves the submission captured at the previous success and then captures the
     * current one. The first success therefore saves nothing.
     */
    private void updateLastSubmission() {
        if (pendingSubmission != null) {
            SubmissionCache
                    .getInstance()
                    .saveSubmission(
                            pendingSubmission,
                            true);
            saveToCache(pendingSubmission);
        }

        if (commentTree != null
                && commentTree.getSubmission() != null) {
            pendingSubmission = commentTree.getSubmission();
        }
    }





    /**
     * Stores the list adapter itself with the first visible row, its pixel offset below the
     * padding and the sort, keyed by the argument submission. restoreAdapter later reads the entry
     * back by the same key. The save is skipped after a ReloadHolder event, on hidden swipe pages
     * and while loading, so a half-built list is never cached.
     */
    private void saveScrollPosition() {
        try {
            if (ignoreUpdates) {
                return;
            }

            if (ViewPrefs.getInstance().isSwipePosts()
                    && !isSeenByUser()) {
                return;
            }

            if (commentTree == null
                    || commentTree.getPresenter() == null
                    || commentTree.getPresenter().isLoading()
                    || liveSubmission == null) {
                return;
            }

            // The offset of the first child is measured below the top padding. For example, a
            // child top of 40 with 16 padding gives an offset of 24, which
            // scrollToPositionWithOffset later restores exactly.
            View view = commentList.getChildAt(0);
            int top = (view == null) ? 0 :
                    (view.getTop() - commentList.getPaddingTop());

            CommentCache.CommentCacheEntry entry = new CommentCache.CommentCacheEntry(
                    commentTree,
                    layoutManager.findFirstVisibleItemPosition(),
                    top,
                    submissionSort
            );

            CommentCache.put(submission, entry);
        } catch (Throwable ignore) {}
    }


    /**
     * Prefers the submission from the arguments and falls back to the loaded one.
     */
    private Submission getCurrentSubmission() {
        return (submission != null)
                ? submission
                : liveSubmission;
    }

    /**
     * Only ever sets the NSFW flag to true; a submission without the flag leaves any earlier true
     * value in place.
     */
    private void updateSubmissionFlags(Submission submission) {

        if (submission == null) {
            return;
        }

        if (BooleanUtils.isTrue(submission.isNsfw())) {
            setNsfwContent(true);
        }
    }

    /**
     * Besides the flags, this also refreshes the full-context button, since that button depends on
     * the loaded comments.
     */
    private void setSubmission(Submission submission) {
        this.liveSubmission = submission;
        updateSubmissionFlags(submission);
        updateParentButton(liveSubmission);
    }


    /**
     * Unlike setSubmission, this does not touch the full-context button, because no comments have
     * loaded yet when the arguments are read.
     */
    private void setOriginalSubmission(Submission submission) {
        this.submission = submission;
        updateSubmissionFlags(submission);
    }


    /**
     * When streaming stops with items present, the first row is redrawn after the adapter turns
     * streaming off, so its streaming-only look goes away.
     */
    private void setStreamState(StreamState stream) {
        this.streamState = stream;

        if (stream == StreamState.streaming) {
            if (commentAdapter != null) {
                commentAdapter.setStreaming(true);
            }
            streamContainer.setVisibility(View.VISIBLE);
        } else {
            if (commentAdapter != null) {
                if (commentAdapter.isStreaming()
                        && commentAdapter.getItemCount() > 0) {
                    commentAdapter
                            .notifyItemChanged(0);
                }
                commentAdapter.setStreaming(false);
            }

            streamContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Starting a stream marks its tutorial as seen, saves the submission and switches to the NEW
     * sort as a user choice. The stream state changes only if a list exists to resume.
     */
    private void startStreaming() {
        TutorialMaster.getPrefs().markShown("STREAM_COMMENTS");
        refreshSubmission(true);
        // The item animator is removed while streaming. stopStreaming puts a new item animator
        // back only when comment animations are enabled.
        commentList.setItemAnimator(null);
        setSortType(SortType.NEW, false);
        updateActionBarTitle();

        if (player != null
                && getPlayerState() != null) {
            player.setContinuous(false);
        }

        if (commentTree != null) {
            commentTree.resume();
            setStreamState(StreamState.streaming);
        }
    }


    /**
     * Runs after onCreateView, so commentTree already exists and the CommentAdapter can wrap it.
     * The first load is posted so it runs after layout. With swipe pages, it waits a further 250
     * ms and is dropped if the view was destroyed in the meantime.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fab = getActivity().findViewById(R.id.fab);

        streamContainer = getActivity().findViewById(R.id.stream_container);

        updateStopImage = getActivity().findViewById(R.id.updateStopImageView);

        updateTextView = getActivity().findViewById(R.id.updateTextView);

        updateStopImage.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                stopStreaming(true);
            }
        });

        setupFab();

        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);

        commentAdapter = new CommentAdapter(
                this,
                getActivity(),
                this,
                commentTree,
                commentList,
                appBarLayout,
                false,
                fromTrackingList
                        ? SubmissionContext.COMMENTSCREEN_TRACKING_LIST
                        : SubmissionContext.COMMENTSCREEN,
                this
        );

        player = commentAdapter;
        commentList.setAdapter(commentAdapter);

        if (AnimationPrefs.getInstance().isCommentAnimation()) {
            commentList.setItemAnimator(new DefaultItemAnimator());
        }

        setupNavigator();
        setupTts();

        updateArchiveIcons();

        if (ViewPrefs.getInstance().isSwipePosts()) {
            commentList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rootView == null) {
                        return;
                    }

                    commentList.post(new Runnable() {

                        @Override
                        public void run() {
                            reloadComments(true);
                        }
                    });
                }
            }, 250L);
        } else {
            commentList.post(new Runnable() {

                @Override
                public void run() {
                    reloadComments(true);
                }
            });
        }
    }

    /**
     * The show and hide animations are always installed. The scroll listener is added only when
     * the FAB preference is on: scrolling down hides the FAB, and scrolling up shows it only if
     * replying is allowed and the layout manager has scrolling enabled.
     */
    private void setupFab() {
        if (fab == null) {
            return;
        }

        fab.setShowAnimation(
                AnimationUtils
                        .loadAnimation(
                                fab.getContext(),
                                R.anim.show_from_bottom
                        )
        );


        fab.setHideAnimation(
                AnimationUtils
                        .loadAnimation(
                                fab.getContext(),
                                R.anim.hide_to_bottom
                        )

        );

        if (!CommentPrefs.getInstance().isShowFab()) {
            return;
        }

        commentList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0) {
                            if (fab != null) {
                                fab.hide(true);
                            }
                        } else if (dy < 0) {
                            if (fab != null) {
                                if (!canReply) {
                                    return;
                                }

                                if (!layoutManager.isScrollEnabled()) {
                                    return;
                                }

                                fab.show(true);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        scrollStep = null;
    }

    /**
     * Clearing ignoreUpdates here means a ReloadHolder event blocks scroll saving only for the
     * rest of this fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignoreUpdates = false;
        setHasOptionsMenu(true);
        readArguments();
    }

    /**
     * The menu and inflater are captured by the updater, so the deferred run from onShown fills
     * this same menu.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menuUpdater = new Runnable() {
            @Override
            public void run() {
                menuPending = false;
                // The menu is cleared before inflating, so a later run from onShown() does not stack
                // duplicate items.
                menu.clear();

                inflater.inflate(R.menu.menu_comment_fragment, menu);
                otherDiscussionsItem = menu.findItem(R.id.other_discussions);

                if (submission != null && otherDiscussionsItem != null) {
                    otherDiscussionsItem.setVisible(BooleanUtils.isNotTrue(submission.isSelfPost()));
                }

                replyMenuItem = menu.findItem(R.id.comment_menu_reply);

                // With the FAB enabled, the reply item is hidden so reply is offered in only one
                // place.
                if (replyMenuItem != null
                        && CommentPrefs.getInstance().isShowFab()) {
                    replyMenuItem.setVisible(false);
                }

                MenuIconTinter.tintMenuIcons(
                        getContext(),
                        menu,
                        ThemeCache.getThemeForContext(getContext()).getPrimaryColor(),
                        ThemeCache.getThemeForContext(getContext()).getAccentColor());
            }
        };

        // When the menu cannot be built now, the updater is kept and onShown() runs it later.
        if (!isSeenByUser()) {
            menuPending = true;
            return;
        }

        menuUpdater.run();
    }

    /**
     * restoreAdapter runs before the layout manager exists, which is why its scroll restore is
     * posted. player is re-pointed here at whatever adapter the field still holds;
     * onActivityCreated replaces it with the new one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        bindViews(view);
        setupSwipeRefresh();
        bindListeners();
        restoreAdapter();
        layoutManager = new LinearLayoutManagerS(getContext());
        commentList.setLayoutManager(layoutManager);
        layoutManager.setRecyclerView(commentList);
        commentList.setHasFixedSize(true);
        CommentScrollTracker.attachScrollListener(commentList);
        player = commentAdapter;
        return view;
    }



    /**
     * Hidden pages return false, so only the visible page reacts to the shared menu. Reply first
     * checks that the submission allows interaction and that the thread has loaded. Refresh saves
     * the submission before reloading, like pull-to-refresh.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isSeenByUser()) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.comment_menu_reply:
                if (!ContributionActions.canInteract(getCurrentSubmission())) {
                    PostActions.showVotableError(getCurrentSubmission());
                    return true;
                }

                if (liveSubmission == null) {
                    UiHelper.showShortToastRes(R.string.wait_comment_load, 4);
                    return true;
                }

                openReply(getCurrentSubmission());
                return true;
            case R.id.sidebar: {
                Context context = getContext();
                Intent sidebarIntent = new Intent(context, SubSideBarActivity.class);
                sidebarIntent.putExtra("subreddit", subreddit);
                context.startActivity(sidebarIntent);
                return true;
            }
            case R.id.other_discussions: {
                Intent intent = new Intent(getContext(), OtherDiscussionsActivity.class);
                Submission toShare = liveSubmission != null
                        ? liveSubmission
                        : submission;
                String token = UUID.randomUUID().toString();
                ContributionCache.getInstance().putContribution(token, toShare);
                intent.putExtra("wroieurww", token);
                startActivity(intent);
                return true;
            }
            case R.id.sort:
                showSortDialog();
                return true;
            case R.id.stream_comments:
                startStreaming();
                return true;
            case R.id.hide_child_comments:
                commentTree.getPresenter().collapseTopLevel();
                return true;
            case R.id.collapse_nth_level_comments:
                showCollapseTutorial();

                if (CommentPrefs.getInstance().isShowLevelNCollapseDialog()) {
                    showCollapseDialog();
                } else {
                    commentTree.getPresenter().collapseDefaultLevel();
                }
                return true;
            case R.id.goto_top:
                scrollToTop();
                return true;
            case R.id.search:
                openSearch();
                return true;
            case R.id.refresh:
                refreshSubmission(true);
                reloadComments(false);
                return true;
            case R.id.settings:
                startActivity(new Intent(getContext(), CommentSettings.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Streaming is stopped before the scroll is saved, so the cached entry never describes a live
     * stream. After the adapter stops listening, playback is paused and continuous mode is turned
     * back on.
     */
    @Override
    public void onPause() {
        if (commentTree != null) {
            resumeStreaming = commentTree.isStreaming();
            stopStreaming(resumeStreaming);
        }

        saveScrollPosition();
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();

        if (commentAdapter != null) {
            commentAdapter.pauseListening();
        }

        if (player != null
                && getPlayerState() != null) {
            player.pause();
        }

        if (player != null
                && getPlayerState() != null) {
            player.setContinuous(true);
        }
    }


    /**
     * Both this fragment and the list adapter are registered with EventBus here. This fragment is
     * unregistered in onDestroy and the adapter in onDestroyView.
     */
    @Override
    public void onResume() {
        super.onResume();

        EventBusHelper.registerSafely(this);

        if (resumeStreaming) {
            resumeStreaming = false;
            startStreaming();
        }

        if (commentAdapter != null) {
            commentAdapter.resumeListening();
        }

        EventBusHelper.registerSafely(commentTree);
    }



    @Override
    public void onDestroy() {
        EventBusHelper.unregisterSafely(this);
        super.onDestroy();
    }

    /**
     * The list adapter may survive in CommentCache, so its presenter's auto-refresh is stopped and
     * its listeners are cleared. refreshSubmission(false) saves once more, unless a full save has
     * already run.
     */
    @Override
    public void onDestroyView() {
        EventBusHelper.unregisterSafely(commentTree);
        super.onDestroyView();
        refreshSubmission(false);
        rootView = null;

        if (commentTree != null
                && commentTree.getPresenter() != null) {
            commentTree.getPresenter().disableAutoRefresh();
            commentTree.getPresenter().cancelRefresh();
        }
        commentAdapter.destroy();
        detachAdapter();
        ContextRegistry.getInstance().release(getContext());
    }

    /**
     * Only streaming and stopped are assigned in this class. streamState starts as null, which onShown()
     * handles like stopped by hiding the container.
     */
    private enum StreamState {
        streaming,
        stopped,
        suspended,
        none
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
    }

    /**
     * The reader state is stored before updating the controls, so onShown can replay it through
     * setupTtsButtons.
     */
    @Override
    public void onPlayStateChanged(ReaderState state) {
        this.readerState = state;
        updatePlayerUi(state);
    }

    /**
     * Only the activity named in the event reacts, and only through its visible, resumed page. An
     * enabled toggle scrolls up and a disabled one scrolls down.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityToggleHolder activityToggleHolder) {
        if (!isSeenByUser()) {
            return;
        }

        // Handlers act only while this fragment is resumed and isSeenByUser() is true.
        if (!isResumed()) {
            return;
        }

        if (activityToggleHolder.getActivity()
                == getActivity()) {
            if (activityToggleHolder.getEnabled()) {
                scrollUpIfScrollable();
            } else {
                scrollDownIfScrollable();
            }
        }
    }

    /**
     * Has no thread mode, so it runs on the posting thread, unlike the other handlers here.
     */
    @Subscribe
    public void onEvent(CloseSwipeBackEvent closeSwipeBack) {
        if (!isSeenByUser()) {
            return;
        }

        if (!isResumed()) {
            return;
        }

        if (getActivity() instanceof SlidingBaseActivity) {
            ((SlidingBaseActivity) getActivity()).closeSwipeBack();
        }
    }

    /**
     * Acts like a tap on play or pause in the visible page of the matching activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityOwner toggleTts) {
        if (!isSeenByUser()) {
            return;
        }

        if (!isResumed()) {
            return;
        }

        if (toggleTts.getActivity()
                == getActivity()
                && ttsPlayPause != null) {
            ttsPlayPause.callOnClick();
        }
    }

    /**
     * Each presenter event is matched against this fragment's own presenter by reference, so other
     * open threads ignore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionPair showToast) {
        if (commentTree == null) {
            return;
        }

        if (!isResumed()) {
            return;
        }

        if (showToast.getClient()
                != commentTree.getPresenter()) {
            return;
        }

        showLoadError(showToast.getCallback());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClientHolder clear) {
        if (commentTree == null) {
            return;
        }

        if (!isResumed()) {
            return;
        }

        if (clear.getClient()
                != commentTree.getPresenter()) {
            return;
        }

        onLoadSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionHolder newSession) {
        if (commentTree == null) {
            return;
        }

        if (!isResumed()) {
            return;
        }

        if (newSession.getSession()
                != commentTree.getPresenter()) {
            return;
        }

        onLoadStarted();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClientTimeHolder timeHolder) {
        if (commentTree == null) {
            return;
        }

        if (!isResumed()) {
            return;
        }

        if (timeHolder.getClient()
                != commentTree.getPresenter()) {
            return;
        }

        updateCountdown(timeHolder.getTime());
    }

    /**
     * Scrolls the node to half the list height. Nodes not in this list return a negative index and
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkHolder open) {
        if (!isResumed()) {
            return;
        }

        CommentTreeNode node = open
                .getSource();

        int position = commentTree.indexOf(node);
        if (position < 0) {
            return;
        }

        layoutManager.scrollToPositionWithOffset(position, commentList.getHeight() / 2);
    }

    /**
     * From this event on, saveScrollPosition stops writing to CommentCache until the fragment is
     * recreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadHolder reload) {
        ignoreUpdates = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedHolder updatePosition) {
        if (!isResumed()) {
            return;
        }

        CommentViewModel viewModel = updatePosition
                .getFeed();
        int position = commentTree.indexOf(viewModel);
        if (position < 0) {
            return;
        }

        layoutManager.scrollToPositionWithOffset(position, commentList.getHeight() / 2);
    }

    /**
     * The error type's text is appended to the message. When no snackbar can be made for the
     * current screen, nothing is shown.
     */
    @Subscribe
    public void onEvent(ThemeRefHolder showErrorToast) {
        if (!isResumed()) {
            return;
        }

        if (commentTree.getPresenter()
                != showErrorToast.getClient()) {
            return;
        }

        ErrorClassifier.ErrorType callback = showErrorToast
                .getCallback();

        String error = getString(R.string.error_load_more_reply_failed);

        if (callback != null) {
            error = error + callback.toString();
        }

        Snackbar snackbar = UiHelper
                .makeSnackbarForCurrent(error, Snackbar.LENGTH_SHORT);

        if (snackbar == null) {
            return;
        }
        snackbar.show();
    }

    /**
     * The flags are refreshed from the loaded submission when there is one, and kept from the
     * arguments or LoadSubmissionTask otherwise. Icons are only switched on here, never hidden
     * again. Each icon's tap explains its meaning in a snackbar with white text.
     */
    void updateArchiveIcons() {
        if (commentTree != null && commentTree.getSubmission() != null) {
            PublicContribution contribution = commentTree.getSubmission();
            isLocked = BooleanUtils.isTrue(contribution.isLocked());
            isArchived = BooleanUtils.isTrue(contribution.isArchived());
        }

        if (rootView == null) {
            return;
        }

        View archiveInfoBarPlaceholder = rootView.findViewById(R.id.archiveLockNpInfoBar);
        View archiveImageView = rootView.findViewById(R.id.archiveImageView);
        View lockImageView = rootView.findViewById(R.id.lockImageView);
        View npImageView = rootView.findViewById(R.id.npImageView);
        View informationImageView = rootView.findViewById(R.id.informationImageView);

        boolean showInfoBar = false;

        if (isArchived) {
            showInfoBar = true;
            archiveImageView.setVisibility(View.VISIBLE);
        }
        if (isLocked) {
            showInfoBar = true;
            lockImageView.setVisibility(View.VISIBLE);
        }
        if (noParticipation) {
            showInfoBar = true;
            npImageView.setVisibility(View.VISIBLE);
        }
        if (showInfoBar) {
            archiveInfoBarPlaceholder.setVisibility(View.VISIBLE);
        }

        informationImageView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                final Snackbar snackbar = Snackbar.make(v, R.string.archive_lock_np_info_bar_info_msg, Snackbar.LENGTH_SHORT);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        });
        archiveImageView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                final Snackbar snackbar = Snackbar.make(v, R.string.archive_lock_np_info_bar_archive_msg, Snackbar.LENGTH_SHORT);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        });
        lockImageView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                final Snackbar snackbar = Snackbar.make(v, R.string.archive_lock_np_info_bar_lock_msg, Snackbar.LENGTH_SHORT);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        });
        npImageView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                final Snackbar snackbar = Snackbar.make(v, R.string.archive_lock_np_info_bar_np_msg, Snackbar.LENGTH_SHORT);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        });
    }
}
