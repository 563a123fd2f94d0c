/*
 * Shows one subreddit's submissions a page at a time, filtered by sort, time period and NSFW
 * setting. load runs a LoadSubmissionsTask on executor, and the paginator is kept between loads,
 * so each non-forced load fetches the next page. The paginator is rebuilt on the first load and on
 * a forced load. Names such as "random" are first resolved to a real subreddit by fetching a
 * single submission. The task marks the listing exhausted when a page is empty or the paginator
 * has nothing more, and onPostExecute hands the page to addSubmissions. Each setter calls refresh
 * before storing its value and returns the fragment, so setters can be chained.
 */
package fragments;

import app.holders.LabelledItem;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Submission;


import app.comments2.ContributionFeedFragment;

import api.ApiError;
import app.core.ArrayUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;

import org.apache.commons.lang3.StringUtils;

import app.filter4.SubmissionFilter;

import org.greenrobot.eventbus.EventBus;
import net.dean.jraw.paginators.Paginator;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.SubredditPaginator;
import net.dean.jraw.paginators.TimePeriod;

public class SubmissionListFragment extends ContributionFeedFragment {
    Sorting sort = DialogUtils2.getDefaultSort();
    TimePeriod timePeriod = DialogUtils2.getDefaultTimePeriod();
    String subredditName;
    boolean showNsfw;
    /**
     * Kept across loads so that pages continue where they left off. clearState sets it to null,
     * which forces a rebuild on the next load.
     */
    private Paginator<Submission> paginator;

    private SubmissionListFragment.LoadSubmissionsTask loadTask;

    public String getSubredditName() {
        return subredditName;
    }

    /**
     * A null name is never front-page. Otherwise true for the fixed names, or when
     * StringUtils.contains(subredditName, ".") holds.
     */
    public static boolean isFrontPageName(String subredditName) {
        // Examples: "all" and "popular" give true, "pics" gives false, and any name containing a
        // dot gives true.
        if (subredditName == null) {
            return false;
        } else if (ArrayUtils.isOneOf(subredditName, "frontpage", "popular", "all", "mod", "friends") || StringUtils.contains(subredditName, ".")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exact, case-sensitive match, so "Random" is treated as an ordinary subreddit name.
     */
    private boolean isRandomName(String subredditName) {
        return subredditName.equals("random") || subredditName.equals("myrandom") || subredditName.equals("randnsfw");
    }

    /**
     * Must run after each new paginator is created, because settings live on the paginator and are
     * not carried over to a replacement.
     */
    private void applyListingSettings() {
        if (isRandomName(subredditName)) {
            // limit is 1 if subreddit is random
            paginator.setLimit(1);
        } else {
            // Ordinary pages hold 25 submissions.
            paginator.setLimit(25);
        }
        paginator.setTimePeriod(timePeriod);
        paginator.setSorting(sort);
        if (isFrontPageName(subredditName)) {
            paginator.setMultiSubreddit(true);
        }
        // The NSFW preference is applied to the paginator itself, so filtering happens for each
        // fetched page.
        SubmissionFilter.updateHideState(paginator, showNsfw);
    }

    @Override
    protected void clearState() {
        paginator = null;
        items = null;
        exhausted = false;
    }

    @Override
    protected void cancelLoad() {
        // cancel(true) also requests an interrupt of a running task. The loading flag is cleared
        // so that a new load can start.
        loading = false;
        if (loadTask != null) loadTask.cancel(true);
    }

    @Override
    protected void onUnobserved() {
        super.onUnobserved();
        // The running load is cancelled once nothing observes the list.
        DialogUtils.cancelTask(loadTask);
    }

    public SubmissionListFragment setSubredditName(String subredditName) {
        refresh();
        this.subredditName = subredditName;
        return this;
    }

    public SubmissionListFragment setShowNsfw(boolean showNsfw) {
        refresh();
        this.showNsfw = showNsfw;
        return this;
    }

    public SubmissionListFragment setTimePeriod(TimePeriod timePeriod) {
        refresh();
        this.timePeriod = timePeriod;
        return this;
    }

    public SubmissionListFragment setSort(Sorting sort) {
        refresh();
        this.sort = sort;
        return this;
    }

    /**
     * The running task is kept in loadTask so that cancelLoad and onUnobserved can cancel it.
     */
    @Override
    protected void load(boolean reset) {
        (loadTask = new LoadSubmissionsTask(reset)).startOn(executor);
    }

    private class LoadSubmissionsTask extends RetryableAsyncTask<Void, ArrayList<Submission>> {
        /**
         * True for a refresh. It makes doInBackground build a new paginator instead of continuing
         * the old one.
         */
        private final boolean force;

        public LoadSubmissionsTask(boolean isSwipefresh) {
            this.force = isSwipefresh;
            // startLoading runs when the task is constructed, on the creating thread, before any
            // background work begins.
            startLoading(isSwipefresh);
        }

        @Override
        protected void onError(ApiError responseInfo, ErrorClassifier.ErrorType errorType) {
            SubmissionListFragment.this.onError(responseInfo, errorType);
            finishLoading(true);
        }

        @Override
        protected ArrayList<Submission> doInBackground(Void... params) {
            try {
                ArrayList<Submission> readySubmissions = new ArrayList<>();
                // only create a new paginator if the user swipe refreshes or it's the first time
                if (force || paginator == null) {
                    // A new paginator starts with more pages, so the exhausted flag from the old
                    // one is cleared.
                    exhausted = false;
                    // "frontpage" uses the unnamed front-page paginator. A SubredditPaginator is
                    // used when StringUtils.containsIgnoreCase(subredditName, ".") holds, and a named front-page paginator
                    // otherwise.
                    if (StringUtils.equalsIgnoreCase(subredditName, "frontpage")) {
                        paginator = new SubredditPaginator(redditClient);
                    } else if (StringUtils.containsIgnoreCase(subredditName, ".")) {
                        paginator = new SubredditPaginator(redditClient, subredditName);
                    } else {
                        paginator = new SubredditPaginator(redditClient, subredditName);
                    }
                    applyListingSettings();
                }
                //Move the name of the subreddit in paginator to the subredditName for the desired random subreddit
                if (isRandomName(subredditName) && paginator.hasNext()) {
                    List<Submission> randomSources = new ArrayList<>();
                    // A random subreddit with a limit of 1 will only return 1 subreddit
                    randomSources.addAll(paginator.next());
                    if (!randomSources.isEmpty()) {
                        //Set the subredditName to the name of the subreddit gotten from randomSources
                        subredditName = randomSources.get(0).getSubredditName();
                        // Posted sticky so that a subscriber registering later still receives the
                        // resolved name for this fragment.
                        EventBus.getDefault().postSticky(new LabelledItem(SubmissionListFragment.this, subredditName));
                        paginator = new SubredditPaginator(redditClient, subredditName);
                        applyListingSettings();
                    }
                }
                // If the paginator still has more content
                if (paginator.hasNext()) {
                    readySubmissions.addAll(paginator.next());
                    // An empty page or a paginator with nothing more both end paging.
                    if (readySubmissions.isEmpty()) {
                        exhausted = true;
                    }
                    if (!paginator.hasNext()) {
                        exhausted = true;
                    }
                    addResultsIfFrontPage(readySubmissions);
                } else {
                    // There are no more results
                    exhausted = true;
                    // When nothing is left, an empty list is still returned rather than null, so
                    // onPostExecute treats it as success and not as an error.
                    addResultsIfFrontPage(readySubmissions);
                    prefetchCrossposts(readySubmissions);
                    return readySubmissions;
                }
                prefetchCrossposts(readySubmissions);
                return readySubmissions;
            } catch (Exception e) {
                // The error type and ApiError are stored on the task, and returning null signals
                // onPostExecute to report them.
                errorType = ErrorClassifier.classify(e);
                result = ApiError.from(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Submission> readySubmissions) {
            super.onPostExecute(readySubmissions);
            if (readySubmissions == null) {
                onError(result, errorType);
                return;
            }
            if (!readySubmissions.isEmpty()) {
                // This runs only if the name is still random, which happens when the limit-1 page
                // came back empty. In that case the first submission of the page supplies the
                // name.
                if (isRandomName(subredditName)) {
                    subredditName = readySubmissions.get(0).getSubredditName();
                    EventBus.getDefault().postSticky(new LabelledItem(SubmissionListFragment.this, subredditName));
                }
            }
            // The page is passed on along with force and showNsfw, and an empty page also goes
            // through here.
            addSubmissions(readySubmissions, force, showNsfw, true, false, false, null);
        }
    }

    /**
     * Link prefetching applies only to front-page names as isFrontPageName defines them, and runs
     * on the background thread.
     */
    private void addResultsIfFrontPage(ArrayList<Submission> readySubmissions) {
        if (isFrontPageName(subredditName)) {
            prefetchLinks(readySubmissions);
        }
    }
}
