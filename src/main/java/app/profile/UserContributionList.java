/*
 * Pages through one user's submissions and comments, optionally limited to a subreddit, sorted and
 * bounded by a time period, and keeps them in the inherited items list for the feed fragment. load
 * starts a LoadTask, which builds or reuses the paginator in the background and, on completion,
 * appends the deduplicated results, sets exhausted and calls finishLoading. In loadAll mode,
 * finishLoading keeps requesting the next page until pages run out or a load fails, then tells the
 * Listener. A search query swaps getItems over to a filtered copy without touching the loaded
 * items.
 */
package app.profile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.Submission;

import app.comments2.ContributionFeedFragment;

import app.filter4.SubmissionFilter;


import api.ApiError;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.util5.ErrorClassifier;
import app.util5.PostUtils;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;
import net.dean.jraw.paginators.UserContributionPaginator;

public class UserContributionList extends ContributionFeedFragment {
    private String username;
    private String subreddit;
    private Sorting sort = Sorting.NEW;
    private TimePeriod timeSpan = TimePeriod.ALL;
    /**
     * Told the outcome of a loadAll run: onNoMore once no pages remain, and onHasMore when a load
     * fails, since more may still exist.
     */
    public interface Listener
    {
        public void onHasMore();
        public void onNoMore();
    }
    Listener listener;
    private UserContributionPaginator paginator;
    private LoadTask loadTask;

    /**
     * Set by loadAll and cleared by disableFetchLarge. When true, a new paginator asks for 100
     * items per page instead of 25, and finishLoading chains page loads.
     */
    boolean fetchLarge = false;

    @Override
    protected boolean filterRemovedItem(boolean isRemoved) {
        // For the username "hidden", compared ignoring case, the result is inverted: true is
        // returned for items that are not removed.
        if(StringUtils.equalsIgnoreCase(username, "hidden")){
            return !isRemoved;
        }
        return  isRemoved;
    }

    @Override
    protected void clearState(){
        exhausted = false;
        items = null;
        // Dropping the paginator makes the next LoadTask build a fresh one, starting again from
        // the first page.
        paginator = null;
    }

    public void disableFetchLarge() {
        fetchLarge = false;
    }

    @Override
    protected void cancelLoad() {
        loading = false;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Case-insensitive substring match over a submission's author, subreddit, flairs, title and
     * text, or a comment's author, flair, body, subreddit and thread title. A null item or query,
     * or any other Contribution type, gives false.
     */
    private boolean matchesQuery(Contribution item, String query) {
        if(item == null || query == null){
            return false;
        }
        if (item instanceof Submission) {
            Submission submission =(Submission) item;
            boolean isMatched = StringUtils.containsIgnoreCase(submission.getAuthor(), query)
                    || StringUtils.containsIgnoreCase(submission.getSubredditName(), query)
                    || StringUtils.containsIgnoreCase(PostUtils.getIdOf(submission.getSubmissionFlair()), query)
                    || StringUtils.containsIgnoreCase(PostUtils.getIdOf(submission.getAuthorFlair()), query)
                    || StringUtils.containsIgnoreCase(submission.getTitle(), query)
                    || StringUtils.containsIgnoreCase(submission.getSelftext(), query);

            if (BooleanUtils.isTrue(submission.isSelfPost())) {
                isMatched = isMatched || StringUtils.containsIgnoreCase(submission.getUrl(), query);
            }
            return isMatched;

        } else if (item instanceof Comment) {
            Comment comment =(Comment) item;
            return StringUtils.containsIgnoreCase(comment.getAuthor(), query)
                    || StringUtils.containsIgnoreCase(PostUtils.getIdOf(comment.getAuthorFlair()), query)
                    || StringUtils.containsIgnoreCase(comment.getBody(), query)
                    || StringUtils.containsIgnoreCase(comment.getSubredditName(), query)
                    || StringUtils.containsIgnoreCase(comment.getSubmissionTitle(), query);
        }
        return false;
    }

    private boolean filtering;
    /**
     * Snapshot built by applySearch from the items present at that moment; pages loaded later are
     * added only to items.
     */
    List<Contribution> filteredItems = new ArrayList<>();

    public void applySearch(String query) {
        // A null or empty query turns filtering off, so getItems returns the full list again;
        // filteredItems is left as it was.
        if (StringUtils.isEmpty(query)) {
            filtering = false;
        } else {
            filtering = true;
            filteredItems = new ArrayList<>();
            if (items != null) {
                for (Contribution item : items) {
                    boolean match = matchesQuery(item, query);
                    if (match) {
                        filteredItems.add(item);
                    }
                }
            }
        }
        notifyReset();
    }

    /**
     * Turns on page chaining, then starts a load, passing whatever hasMore() reports as the flag
     * to reload.
     */
    public void loadAll() {
        fetchLarge = true;
        if(hasMore()) {
            reload(true);
        }else {
            reload(false);
        }
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    protected void onUnobserved(){
        super.onUnobserved();
        // Stops any in-flight page load once nothing observes the list.
        UiHelper.cancelTask(loadTask);
    }

    /**
     * Each setter refreshes the list and returns this, so calls chain, for example
     * setUsername(name).setSort(Sorting.NEW).
     */
    public UserContributionList setSort(Sorting sort) {
        refresh();
        this.sort = sort;
        return this;
    }

    public UserContributionList setTimeSpan(TimePeriod timeSpan) {
        refresh();
        this.timeSpan = timeSpan;
        return this;
    }

    @Override
    protected List<Contribution> getItems() {
        // While a search is active the adapter sees only filteredItems; otherwise it sees the
        // inherited list.
        if (filtering) {
            return filteredItems;
        } else {
            return super.getItems();
        }
    }

    public UserContributionList setSubreddit(String subreddit) {
        refresh();
        this.subreddit = subreddit;
        return this;
    }

    public UserContributionList setUsername(String username) {
        refresh();
        this.username = username;
        return this;
    }

    @Override
    protected void load(boolean reset) {
        // The LoadTask constructor calls startLoading(reset), so the loading state is entered
        // before the background work starts.
        loadTask = new LoadTask(reset);
        loadTask.start();
    }

    @Override
    protected void finishLoading(boolean reset) {
        super.finishLoading(reset);
        // In loadAll mode each finished page starts the next with reload(false) for as long as
        // hasMore reports more. A failed load stops the chain and reports onHasMore instead.
        if(fetchLarge){
            if(hasError()){
                if(listener!=null){
                    listener.onHasMore();
                }
            } else if(hasMore()){
                reload(false);
            }else{
                if(listener!=null){
                    listener.onNoMore();
                }
            }
        }
    }

    private class LoadTask extends RetryableAsyncTask<Void, ArrayList<Contribution>> {

        private final boolean reset;
        public LoadTask(boolean reset) {
            this.reset = reset;
            startLoading(reset);
        }

        /**
         * Classified failure from doInBackground, read by onPostExecute when the result is null.
         */
        ErrorClassifier.ErrorType error;

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // Reports the failure to the fragment and ends the loading state; onPostExecute
            // returns right after calling this.
            UserContributionList.this.onError(null, errorType);
            finishLoading(true);
        }

        @Override
        protected ArrayList<Contribution> doInBackground(Void... params) {
            try {
                ArrayList<Contribution> result = new ArrayList<>();

                // A paginator is built on reset or after clearState, with the sort, time period
                // and page size read at this moment; later pages reuse it.
                if (reset || paginator == null) {
                    exhausted = false;
                    paginator = new UserContributionPaginator(redditClient, username, subreddit);
                    if (fetchLarge) {
                        paginator.setLimit(100);
                    } else {
                        paginator.setLimit(25);
                    }
                    paginator.setSorting(sort);
                    paginator.setTimePeriod(timeSpan);
                    SubmissionFilter.updateHideState(paginator, false);
                }
                // exhausted is set on three paths: no next page before fetching, an empty page, or
                // no next page after fetching.
                if (!paginator.hasNext()) {
                    exhausted = true;
                    return result;
                }
                result.addAll(paginator.next());
                if (result.isEmpty()) {
                    exhausted = true;
                }
                if (!paginator.hasNext()) {
                    exhausted = true;
                }
                return result;
            } catch (Exception e) {
                error = ErrorClassifier.classify(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Contribution> result) {
            super.onPostExecute(result);
            if(result == null) {
                onError(null, error);
                return;
            }
            if (!result.isEmpty()) {
                // oldSize stays 0 on reset or when nothing is loaded yet, and that case replaces
                // the list instead of appending to it.
                int oldSize = 0;
                if (items != null && !reset) {
                    oldSize = items.size();
                }
                // The LinkedHashSet keeps page order and, by equals, drops duplicates within the
                // page.
                Set<Contribution> newItems = new LinkedHashSet<>();
                for (Contribution p : result) {
                    if (p instanceof Submission) {
                        if(SubmissionFilter.shouldHide((Submission) p)){
                            newItems.add(p);
                        }
                    } else {
                        newItems.add(p);
                    }
                }
                if (oldSize == 0) {
                    items = new ArrayList<>();
                    items.addAll(newItems);
                    notifyReset();
                } else {
                    // Only contributions not already in items are appended: with 25 loaded and a
                    // 25-item page holding 2 already present, 23 are added.
                    newItems.removeAll(items);
                    items.addAll(newItems);
                    notifyItemMoved(oldSize, newItems.size());
                }
            } else {
                if (!exhausted) {
                    UserContributionList.this.onError(null, ErrorClassifier.ErrorType.NO_EXCEPTION);
                }
            }
            finishLoading(true);
        }
    }
}
