/*
 * Loads one multi's subreddits as a ContentListing through GalnoNiaCache2 and receives the answer
 * in onResult, which fills, sorts and publishes items. The object registers on the event bus when
 * built and stays registered until unregister is called. Incoming SubredditEvents either trigger a
 * full reload when a subreddit was added, or remove one row in place when it was removed.
 */
package app.galnonia;

import app.holder.SubredditEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dean.jraw.models.GalnoNia;
import net.dean.jraw.models.MultiSubreddit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.apache.commons.lang3.StringUtils;

import app.util5.ErrorClassifier.ErrorType;
import app.util5.EventBusHelper;
import app.comments2.ContentListing;

/**
 * Loads one multi's subreddits through GalnoNiaCache2 and updates the list on SubredditEvent
 * bus events.
 */
public class MultiSubredditListLoader extends ContentListing<MultiSubreddit> implements GalnoNiaCache2.ResultCallback {
    GalnoNia galnoNia;
    String userName;
    String multiName;

    public MultiSubredditListLoader(String multiName, String userName) {


        this.userName = userName;
        this.multiName = multiName;

        EventBusHelper.registerSafely(this);
    }

    /**
     * Index of the first item whose getDisplayName() equals sr exactly, case-sensitive. Returns -1 for an empty
     * name or an empty list.
     */
    private int indexOfSubreddit(String sr) {

        if (StringUtils.isEmpty(sr)) {
            return -1;
        }

        List<MultiSubreddit> items = this.items;
        if (items == null || items.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < this.items.size(); i++) {
            if (StringUtils.equals(this.items.get(i).getDisplayName(), sr)) {
                return i;
            }
        }

        return -1;
    }

    private void fetchGalnoNia(boolean reset) {
        // The loading flag stops a second request while one is in flight. onResult resets it.
        if (!loading) {
            loading = true;
            GalnoNiaCache2.getInstance().loadGalnoNia(this, multiName, userName);
        }
    }

    public void unregister() {
        EventBusHelper.unregisterSafely(this);
    }

    /**
     * Compares lowercased names. A null name on either side counts as equal, so nulls keep no
     * defined place.
     */
    public class CaseInsensitiveNameComparator implements Comparator<MultiSubreddit> {
        @Override
        public int compare(MultiSubreddit lhs, MultiSubreddit rhs) {
            String name1 = lhs.getDisplayName();
            String name2 = rhs.getDisplayName();
            if (name1 != null && name2 != null) {
                return name1.toLowerCase().compareTo(name2.toLowerCase());
            } else {
                return 0;
            }
        }
    }

    @Override
    protected void clearState() {
        items = null;
        exhausted = false;
    }

    @Override
    protected void load(boolean reset) {
        fetchGalnoNia(reset);
    }

    @Override
    protected void cancelLoad() {
        loading = false;
    }

    public String getUserName() {
        return userName;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubredditEvent event) {

        if (StringUtils.equals(event.getMultiName(), userName)) {

            int indexOf = indexOfSubreddit(event.getSubredditName());
            // An added subreddit that is already listed needs nothing. A new one triggers a full
            // reload instead of an insert, so ordering comes from onResult's sort.
            if (event.isAdded()) {

                if (indexOf < 0) {
                    reload(true);
                }
            } else {

                if (indexOf >= 0) {
                    // Removing one row and notifying only that index avoids a reload.
                    items.remove(indexOf);
                    notifyItemRemoved(indexOf);
                }
            }
        }
    }

    @Override
    public void onResult(ErrorType error, GalnoNia galnoNia) {
        // Ignores answers that arrive after cancelLoad or with no request open.
        if (!loading) {
            return;
        }

        this.galnoNia = galnoNia;

        // The whole multi comes in one response, so there is never a next page.
        exhausted = true;

        loading = false;

        if (error != null) {
            // On error, items stay as they were before.
            onError(null, error);
            finishLoading(true);
            return;
        }

        // A fresh list replaces the old one, and a null galnonia with no error gives an empty
        // list. For example, "news", "AskX" are sorted to "AskX", "news".
        items = new ArrayList<>();
        if (galnoNia != null) {
            items.addAll(galnoNia.getSubreddits());
        }

        Collections.sort(items, new CaseInsensitiveNameComparator());
        notifyReset();
        finishLoading(true);
    }

}
