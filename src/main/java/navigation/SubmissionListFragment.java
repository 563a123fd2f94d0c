/*
 * Loads pages of submissions for a subreddit, a domain or the front page. load() starts a LoadTask
 * on the shared executor. On a reset or the first load it builds a paginator chosen from the name,
 * then fetches one page and hands it to addSubmissions. The names "random", "myrandom" and
 * "randnsfw" are resolved to the real subreddit from the first post, and a sticky TitledReference
 * event announces the new name. paginator, exhausted and subredditName are written on the
 * background thread and read on the main thread.
 */
package navigation;

import app.comments2.ContributionFeedFragment;
import app.filter4.SubmissionFilter;
import app.holder.TitledReference;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.RetryableAsyncTask;
import app.util5.StringMatchUtils;
import app.util5.UiHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Submission;


import api.ApiError;

import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.paginators.DomainPaginator;
import net.dean.jraw.paginators.Paginator;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.SubredditPaginator;
import net.dean.jraw.paginators.TimePeriod;

public class SubmissionListFragment extends ContributionFeedFragment {

    String subredditName;

    private Paginator<Submission> paginator;

    boolean filterNsfw;
    /**
     * Holds a time period despite its name; rebuildPaginator passes it to setTimePeriod, while
     * timeFilter goes to setSorting.
     */
    TimePeriod sortOrder = AppUtils.getDefaultTimeSpan();
    Sorting timeFilter = AppUtils.getDefaultSortType();
    private LoadTask loadTask;

    /**
     * Results reach the list only in onPostExecute; this step just prefetches links for front-page
     * or multi names.
     */
    private void appendResults(ArrayList<Submission> results) {
        boolean isFrontpage = isFrontpageOrMulti(subredditName);
        if (isFrontpage) {
            prefetchLinks(results);
        }
    }

    /**
     * Substring matches ignoring case, so "askmoderators" (contains "mod") is true, as is any name
     * with a dot, such as a domain; null is false.
     */
    public static boolean isFrontpageOrMulti(String subredditName) {
        return subredditName == null ? false : StringMatchUtils.containsAnyIgnoreCase(subredditName, "frontpage", "popular", "all", "mod", "friends") || StringUtils.contains(subredditName, ".");
    }

    /**
     * Exact, case-sensitive matches only.
     */
    private boolean isRandomSubreddit(String subredditName) {
        return subredditName.equals("random") || subredditName.equals("myrandom") || subredditName.equals("randnsfw");
    }

    /**
     * A new paginator has none of these settings, so this must run after each paginator is
     * assigned.
     */
    private void rebuildPaginator() {
        // a random subreddit only needs one post to learn which subreddit was picked
        if (isRandomSubreddit(subredditName)) {
            paginator.setLimit(1);
        } else {
            paginator.setLimit(25);
        }
        paginator.setSorting(timeFilter);
        paginator.setTimePeriod(sortOrder);

        if (isFrontpageOrMulti(subredditName)) {
            paginator.setMultiSubreddit(true);
        }
        SubmissionFilter.updateHideState(paginator, filterNsfw);
    }

    @Override
    protected void clearState() {
        // A null paginator makes the next LoadTask build a fresh one.
        paginator = null;
        items = null;
        exhausted = false;
    }

    public String getSubredditName() {
        return subredditName;
    }


    public SubmissionListFragment setFilterNsfw(boolean filterNsfw) {
        refresh();
        this.filterNsfw = filterNsfw;
        return this;
    }

    public SubmissionListFragment setTimeFilter(Sorting timeFilter) {
        refresh();
        this.timeFilter = timeFilter;
        return this;
    }

    public SubmissionListFragment setSubredditName(String subredditName) {
        refresh();
        this.subredditName = subredditName;
        return this;
    }
    public SubmissionListFragment setSortOrder(TimePeriod sortOrder) {
        refresh();
        this.sortOrder = sortOrder;
        return this;
    }

    @Override
    protected void cancelLoad() {
        loading = false;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onUnobserved() {
        super.onUnobserved();
        UiHelper.cancelTask(loadTask);
    }



    @Override
    protected void load(boolean reset) {
        // Each call replaces the reference without cancelling an earlier task, so cancelLoad and
        // onUnobserved reach only the latest one.
        loadTask = new LoadTask(reset);
        loadTask.startOn(ContributionFeedFragment.executor);
    }

    private class LoadTask extends RetryableAsyncTask<Void, ArrayList<Submission>> {

        private final boolean refresh;

        public LoadTask(boolean refresh) {
            this.refresh = refresh;
            // Runs on the calling thread in the constructor, before the task is started.
            startLoading(refresh);
        }


        @Override
        protected void onError(ApiError result, ErrorType error) {
            SubmissionListFragment.this.onError(result,error);
            finishLoading(true);
        }


        @Override
        protected ArrayList<Submission> doInBackground(Void... params) {
            try {
                ArrayList<Submission> newItems = new ArrayList<>();
                // A name equal to "frontpage" in any case gets a paginator with no subreddit, a
                // name containing "." such as "example.com" gets a DomainPaginator, and any other
                // name gets a SubredditPaginator.
                if (refresh || paginator == null) {
                    exhausted = false;
                    if (StringUtils.equalsIgnoreCase(subredditName, "frontpage")) {
                        paginator = new SubredditPaginator(redditClient);
                    } else if (StringUtils.containsAny(subredditName, ".")) {
                        paginator = new DomainPaginator(redditClient, subredditName);
                    } else {
                        paginator = new SubredditPaginator(redditClient, subredditName);
                    }
                    rebuildPaginator();
                }

                // resolve the random subreddit to the real one before loading its posts
                if (isRandomSubreddit(subredditName) && paginator.hasNext()) {
                    List<Submission> submissions = new ArrayList<>();
                    submissions.addAll(paginator.next());
                    if (!submissions.isEmpty()) {
                        subredditName = submissions.get(0).getSubredditName();
                        EventBus.getDefault().postSticky(new TitledReference(SubmissionListFragment.this, subredditName));
                        paginator = new SubredditPaginator(redditClient, subredditName);
                        rebuildPaginator();
                    }
                }

                // No page left: the list is marked exhausted and an empty list is returned instead
                // of null, so it is not treated as an error.
                if (!paginator.hasNext()) {
                    exhausted = true;
                    appendResults(newItems);
                    prefetchCrossposts(newItems);
                    return newItems;
                }

                newItems.addAll(paginator.next());
                // Marks the list exhausted when this page is empty or no further page exists.
                if (newItems.isEmpty()) {
                    exhausted = true;
                }
                if (!paginator.hasNext()) {
                    exhausted = true;
                }
                appendResults(newItems);
                prefetchCrossposts(newItems);
                return newItems;
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
                this.result = ApiError.from(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Submission> result) {
            super.onPostExecute(result);
            if (result == null) {
                onError(this.result,errorType);
                return;
            }
            // Fires only if the name is still random after the background step, for example when
            // the resolving page came back empty but the following page did not.
            if (!result.isEmpty() && isRandomSubreddit(subredditName)) {
                subredditName = result.get(0).getSubredditName();
                EventBus.getDefault().postSticky(new TitledReference(SubmissionListFragment.this, subredditName));
            }

            addSubmissions(result,refresh,filterNsfw,true,false,false,null);
        }
    }
}
