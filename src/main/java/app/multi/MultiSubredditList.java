/*
 * Loads the subreddits of one galnonia through GalnoNiaManager and exposes them as a
 * ContentListing, sorted by case-insensitive name. load goes through loadGalnoNia, and the manager
 * answers in onGalnoNiaResult, which fills items, marks the listing exhausted and notifies a
 * reset. The loading flag ties each request to its answer, so cancelLoad clearing it makes a late
 * answer be dropped. The list is registered on the event bus from construction until
 * unregisterEvents is called. During that time a SubredditEvent for this galnonia removes the
 * matching row, or reloads the list when a subreddit not yet in it is added.
 */
package app.multi;

import app.holder.SubredditEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dean.jraw.models.GalnoNia;
import net.dean.jraw.models.MultiSubreddit;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import org.apache.commons.lang3.StringUtils;

import app.util5.EventBusHelper;
import app.util5.ErrorClassifier;
import app.comments2.ContentListing;

/**
 * Subreddits of one galnonia, loaded in a single pass. While registered, the list is kept in
 * step with SubredditEvent.
 */
public class MultiSubredditList extends ContentListing<MultiSubreddit> implements GalnoNiaManager.GalnoNiaCallback {
    String multiName;
    GalnoNia galnoNia;
    String username;

    public MultiSubredditList(String username, String multiname) {
        this.multiName = multiname;
        this.username = username;
        // Registration happens in the constructor, so the owner must call unregisterEvents to stop
        // receiving events.
        EventBusHelper.registerSafely(this);
    }

    /**
     * Returns -1 when StringUtils.isBlank(subredditName) holds, when the list is null or empty, or when no entry
     * matches.
     */
    private int indexOfSubreddit(String subredditName) {
        if (StringUtils.isBlank(subredditName)) {
            return -1;
        }
        if (items == null || items.isEmpty()) {
            return -1;
        }
        // The name match ignores case, just as the sort does.
        for (int i = 0; i < items.size(); i++) {
            MultiSubreddit multiSubreddit = items.get(i);
            if (StringUtils.equalsIgnoreCase(multiSubreddit.getDisplayName(), subredditName)) {
                return i;
            }
        }
        return -1;
    }

    private void loadGalnoNia(boolean reset) {
        // Blocks a second request while one is pending. onGalnoNiaResult clears the flag.
        if (loading) {
            return;
        } else {
            loading = true;
        }

        // On a cache hit the manager answers before this call returns. loading is already true by
        // then, so that answer is accepted.
        GalnoNiaManager.getInstance().requestGalnoNia(this, username, multiName);
    }

    @Override
    public void onGalnoNiaResult(ErrorClassifier.ErrorType error, GalnoNia galnoNia) {
        // Results that arrive after cancelLoad reset the flag are ignored.
        if (!loading) {
            return;
        }
        // The galnonia is stored even on error, in which case it is null.
        this.galnoNia = galnoNia;
        // The whole galnonia arrives at once, so there are never further pages.
        this.exhausted = true;
        loading = false;
        if (error != null) {
            onError(null, error);
            // On error, items are left as they were before the request.
            finishLoading(true);
            return;
        }


        // A fresh list replaces the old one. A null galnonia, meaning no match, yields an empty
        // list rather than null.
        items = new ArrayList<>();
        if (galnoNia != null) {
            List<MultiSubreddit> subreddits = galnoNia.getSubreddits();
            items.addAll(subreddits);
        }
        Collections.sort(items, new SubredditNameComparator());
        notifyReset();
        finishLoading(true);
    }

    public String getMultiName() {
        return multiName;
    }

    public class SubredditNameComparator implements Comparator<MultiSubreddit> {
        @Override
        public int compare(MultiSubreddit outer,
                           MultiSubreddit inner) {
            String outerName = outer.getDisplayName();
            String innerName = inner.getDisplayName();
            // A null name on either side counts as equal, so such entries keep no defined place.
            if (outerName == null || innerName == null) {
                return 0;
            }
            String outerLower = outerName.toLowerCase();
            String innerLower = innerName.toLowerCase();
            // Example: "aww" against "AskReddit" compares "aww" with "askreddit". 'w' is greater
            // than 's', so "AskReddit" sorts first.
            return outerLower.compareTo(innerLower);
        }
    }

    @Override
    protected void cancelLoad() {
        loading = false;
    }

    @Override
    protected void clearState() {
        // items becomes null rather than empty, and indexOfSubreddit then returns -1 for every
        // name.
        items = null;
        exhausted = false;
    }

    @Override
    protected void load(boolean reset) {
        loadGalnoNia(reset);
    }

    public void unregisterEvents() {
        EventBusHelper.unregisterSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SubredditEvent e) {
        // Events for other galnonias are ignored, and the galnonia name is compared without regard
        // to case.
        if (StringUtils.equalsIgnoreCase(e.getMultiName(), multiName)) {
            int index = indexOfSubreddit(e.getSubredditName());
            if (e.isAdded()) {
                if (index < 0) {
                    // An added subreddit that is not listed yet triggers a full reload instead of
                    // an in-place insert.
                    reload(true);
                }
            } else {
                if (index >= 0) {
                    // A removal updates the row in place and notifies only that position, so no
                    // reload is needed.
                    items.remove(index);
                    notifyItemRemoved(index);
                }
            }
        }
    }

}
