/*
 * Keeps the friends list as a paged ContentListing of user records, fetched a page at a time by an
 * ImportantUserPaginator on a background executor. load starts a FriendsLoadTask: its
 * doInBackground fetches a page and sets exhausted, and its onPostExecute merges the page into
 * items, notifies listeners and calls finishLoading. The paginator, items and exhausted are shared
 * between the listing and its task. Construction registers on the event bus so profile add and
 * remove events patch or reload the list, and onUnobserved unregisters and cancels the running
 * task.
 */
package friends;

import app.comments2.ContentListing;
import app.comments2.ContributionFeedFragment;
import app.holder.ProfileChangedEvent;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.UserRecord;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


import api.ApiError;

import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.paginators.ImportantUserPaginator;

public class FriendList extends ContentListing<UserRecord> {

    ImportantUserPaginator friendsPaginator;
    FriendsLoadTask loadTask;

    public FriendList() {
        EventBusHelper.registerSafely(this);
    }

    @Override
    protected void clearState() {
        // Dropping the paginator makes the next load start again from the first page.
        friendsPaginator = null;
        items = null;
        exhausted = false;
    }

    /**
     * Returns the first index whose getFullName() equals userName exactly, or -1 for a blank name, no items
     * or no match.
     */
    protected int indexOfUser(String userName) {
        if (StringUtils.isBlank(userName)) {
            return -1;
        }

        if (items == null || items.isEmpty()) {
            return -1;
        }

        for (int index = 0; index < items.size(); index++) {
            UserRecord profile = items.get(index);
            if (profile.getFullName().equals(userName)) {
                return index;
            }

        }
        return -1;
    }

    @Override
    protected void cancelLoad() {
        // loading is cleared even when there is no task to cancel.
        loading = false;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onUnobserved() {
        EventBusHelper.unregisterSafely(this);
        UiHelper.cancelTask(loadTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileChangedEvent event) {
        // An added user not yet in items forces a full reload; a removed user found at, say, index
        // 2 is taken out with items.remove(2) and reported by notifyItemRemoved(2). Added users
        // already present and removed users not found change nothing.
        int index = indexOfUser(event.getUsername());
        if (event.isAdded()) {
            if (index < 0) {
                reload(true);
            }
        } else {
            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
            }

        }
    }

    @Override
    public void load(boolean reset) {
        loadTask = new FriendsLoadTask(reset);
        loadTask.startOn(ContributionFeedFragment.executor);
    }


    private class FriendsLoadTask extends RetryableAsyncTask<Void, List<UserRecord>> {

        private final boolean refresh;

        public FriendsLoadTask(boolean refresh) {
            this.refresh = refresh;
            // startLoading runs at construction, on the thread calling load, before the task is
            // started on the executor.
            startLoading(refresh);
        }


        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // The apiError is not passed on; listeners get null and only the classified type.
            FriendList.this.onError(null, errorType);
            finishLoading(true);
        }


        @Override
        protected List<UserRecord> doInBackground(Void... params) {
            try {
                ArrayList<UserRecord> list = new ArrayList<>();
                // A refresh, or the first load, builds a new paginator and clears exhausted so
                // paging starts over.
                if (refresh || friendsPaginator == null) {
                    exhausted = false;
                    friendsPaginator = new ImportantUserPaginator(redditClient, "friends");
                }

                if (!(friendsPaginator.hasNext())) {
                    exhausted = true;
                    return list;
                }

                list.addAll(friendsPaginator.next());

                if (list.isEmpty()) {
                    exhausted = true;
                }

                // If there is no next page, we are exhausted.
                if (!(friendsPaginator.hasNext())) {
                    exhausted = true;
                }

                return list;

            } catch (Exception e) {
                // Any failure is classified and signalled by returning null, which onPostExecute
                // turns into onError.
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(List<UserRecord> userRecords) {
            super.onPostExecute(userRecords);

            if (userRecords == null) {
                onError(null, errorType);
                return;
            }

            if (!(userRecords.isEmpty())) {
                // 0 means replace: a first load or a refresh swaps in a new list and notifies a
                // reset.
                int previousSize = items == null || refresh ? 0 : items.size();

                if (previousSize == 0) {
                    items = new ArrayList<>();
                    items.addAll(userRecords);
                    notifyReset();
                } else {
                    // Records already in items (by equals) are dropped before appending; 25 items
                    // and a page of 25 with 1 repeat append 24 and report notifyItemMoved(25, 24).
                    userRecords.removeAll(items);
                    items.addAll(userRecords);
                    notifyItemMoved(previousSize, userRecords.size());
                }
            } else {
                // An empty page while more pages remain is reported as an error of type
                // NO_EXCEPTION; an empty final page only finishes loading.
                if (!exhausted) {
                    FriendList.this.onError(null, ErrorClassifier.ErrorType.NO_EXCEPTION);
                }
            }

            finishLoading(true);
        }
    }


}
