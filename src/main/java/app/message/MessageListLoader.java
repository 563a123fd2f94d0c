/*
 * Pages through an inbox listing for a named subreddit and feeds the results into the feed's
 * items. load starts a LoadTask on the executor. Its background step builds a fresh InboxPaginator
 * with a limit of 25 on refresh or first use, fetches one page, and flattens replies nested in
 * each message into the same ordered set. onPostExecute then replaces the items or appends only
 * new messages, and exhausted is set once no page remains. listing, items and exhausted are shared
 * across loads, and clearState resets all three.
 */
package app.message;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.dean.jraw.models.Message;
import net.dean.jraw.models.PrivateMessage;

import app.comments2.ContributionFeedFragment;
import app.filter4.SubmissionFilter;
import api.ApiError;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;
import net.dean.jraw.paginators.InboxPaginator;
import net.dean.jraw.paginators.Paginator;

public class MessageListLoader extends ContributionFeedFragment {
    private Paginator<Message> listing;
    private LoadTask loadTask;
    private String subredditName;

    MessageListLoader(String subredditName) {
        this.subredditName = subredditName;
    }

    @Override
    protected void clearState() {
        // Dropping the paginator forces the next load to build a new one that starts from the
        // first page.
        listing = null;
        items = null;
        exhausted = false;

    }

    public String getSubredditName() {
        return subredditName;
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
    protected void load(boolean user) {
        loadTask = new LoadTask(user);
        loadTask.startOn(executor);
    }

    private class LoadTask extends RetryableAsyncTask<Void, Set<Message>> {
        ErrorType error;
        private final boolean refresh;

        public LoadTask(boolean refresh) {
            this.refresh = refresh;
            // startLoading runs in the constructor, so the loading state is set on the calling
            // thread before the task is started.
            startLoading(refresh);
        }

        @Override
        protected void onError(final ApiError apiError, ErrorType errorType) {
            MessageListLoader.this.onError(null, errorType);
            finishLoading(true);
        }

        @Override
        protected Set<Message> doInBackground(Void... params) {
            try {
                // LinkedHashSet keeps page order and skips any message equal to one already added.
                Set<Message> set = new LinkedHashSet<Message>();
                if (refresh
                        || listing == null) {
                    exhausted = false;
                    listing = new InboxPaginator(redditClient, subredditName);
                    listing.setLimit(25);
                    SubmissionFilter.updateHideState(listing, false);
                }

                // With no page left, this returns an empty set with exhausted set, so
                // onPostExecute reports no error.
                if (!listing.hasNext()) {
                    exhausted = true;
                    return set;
                }
                List<Message> queue = listing.next();
                for (Message m : queue) {
                    set.add(m);
                    if (AppUtils.hasNonNullAtPath(m.getDataNode(), "replies", "data", "children")) {
                        // replies nested in the message are added as separate messages
                        JsonNode children = m.getDataNode().get("replies").get("data").get("children");
                        if (children != null
                                && children.isArray()) {
                            for (JsonNode child : children) {
                                if (child != null
                                        && child.hasNonNull("data")) {
                                    PrivateMessage pm = new PrivateMessage(child.get("data"));
                                    set.add(pm);
                                }
                            }
                        }
                    }
                }
                // Either an empty page or the lack of a next page marks the listing as done.
                if (set.isEmpty()) {
                    exhausted = true;
                }

                if (!listing.hasNext()) {
                    exhausted = true;
                }
                return set;
            } catch (Exception e1) {
                // Returning null after a failure makes onPostExecute report the classified error.
                error = ErrorClassifier.classify(e1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Set<Message> result) {
            super.onPostExecute(result);
            if (result == null) {
                onError(null, error);
                return;
            }
            if (!result.isEmpty()) {
                int size = 0;
                // size stays 0 on refresh or when no items exist yet, which takes the reset
                // branch.
                if (items != null
                        && !refresh) {
                    size = items.size();
                }

                if (size == 0) {
                    items = new ArrayList<>();
                    items.addAll(result);
                    notifyReset();
                } else {
                    // Messages already in items are removed before appending; for example, with 25
                    // items and a page of 25 of which 3 repeat, 22 are added starting at index 25.
                    result.removeAll(items);
                    items.addAll(result);
                    notifyItemMoved(size, result.size());
                }
            } else {
                if (!exhausted) {
                    // notify error if we din't come into it knowing exhaustion

                    MessageListLoader.this.onError(null, ErrorType.NO_EXCEPTION);
                }
            }

            finishLoading(true);
        }
    }

}
