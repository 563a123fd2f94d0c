/*
 * Stores per-account name lists in a private SharedPreferences file, each list as a JSON array
 * string under a key built from the list kind and the lowercased account name, and offers
 * membership tests, add and remove helpers, and the tab list built from them. Names are compared
 * case-insensitively throughout, so "Pics" and "pics" count as one entry. Most changes are written
 * with apply and then announced by notifyChanged, which posts to the main thread and calls the
 * listeners held by weak reference. Subscribing and reloading call the Reddit API on
 * AccountManager2's executor; a failed subscribe rolls the local list back, and a failed fetch
 * leaves the list it was loading unchanged.
 */
package app.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.RedditClient;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import o.o.joey.Activities.LoginActivity;
import o.o.joey.MyApplication;

/**
 * The subreddit lists of each account: subscriptions in the user's order, pinned, hidden and
 * bookmarked subreddits, favorites, the special feeds added to the drawer, and the account's
 * multireddits, friends and filtered authors. Lists are kept in preferences per account name;
 * subscriptions and multireddits are refreshed from the account on request.
 */
public class FeatureFlags {

    /**
     * Told when the subscription lists change.
     */
    public interface SubscriptionListener {
        /**
         * Both callbacks run on the main thread through mainHandler; onUpdateComplete marks the
         * end of a refresh, or comes at once for a guest.
         */
        void onSubscriptionsChanged();

        void onUpdateComplete();
    }

    /**
     * A letter or digit followed by 1 to 20 letters, digits or underscores, so names are 2 to 21
     * characters long; "ab" matches, while "a" and "_ab" do not.
     */
    private static final Pattern SUBREDDIT_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9_]{1,20}");
    /**
     * Matched through contains, so "All" or "POPULAR" also count as special.
     */
    private static final List<String> SPECIAL_SUBS = java.util.Arrays.asList("frontpage", "all", "popular",
            "friends", "mod", "random", "randnsfw", "myrandom", "original");
    /**
     * Each constant is the list part of a preferences key; key joins it with the account name.
     */
    private static final String SUBSCRIPTIONS = "subscriptions";
    private static final String PINNED = "pinned";
    private static final String HIDDEN = "hidden";
    private static final String BOOKMARKS = "bookmarks";
    private static final String FAVORITES = "favorites";
    private static final String NSFW = "nsfw";
    private static final String SPECIAL = "special";
    private static final String MULTIS = "multis";
    private static final String FRIENDS = "friends";
    private static final String FILTERS = "filters";

    private static FeatureFlags instance;

    private final SharedPreferences prefs;
    /**
     * Lets callbacks reach the main thread even when a change is made on the background executor.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak references, so a listener that is never removed can still be collected; liveListeners
     * prunes the dead ones.
     */
    private final List<WeakReference<SubscriptionListener>> listeners = new ArrayList<>();

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags(MyApplication.getInstance());
        }
        return instance;
    }

    private FeatureFlags(Context context) {
        // Uses the application context, so the singleton does not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("SubredditLists", Context.MODE_PRIVATE);
    }

    // region names

    /**
     * Case-insensitive membership; false for a null list or name.
     */
    public static boolean contains(Collection<String> names, String name) {
        if (names == null || name == null) {
            return false;
        }
        for (String n : names) {
            if (name.equalsIgnoreCase(n)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidSubredditName(String name) {
        return name != null && SUBREDDIT_NAME.matcher(name).matches();
    }

    /**
     * Feeds that are not a single subreddit: the front page, r/all and the like, and multireddits.
     */
    public static boolean isSpecialSub(String name) {
        if (StringUtils.isBlank(name)) {
            return false;
        }
        // Strips a leading "/" and then "r/", so "/r/All" becomes "All" and matches "all".
        // "m/cats" and "/user/bob/m/cats" count as multireddits through the "m/" and "/m/" checks.
        String n = StringUtils.removeStart(StringUtils.removeStart(name.trim(), "/"), "r/");
        return contains(SPECIAL_SUBS, n) || n.startsWith("m/") || n.contains("/m/");
    }

    public static boolean isSubscribable(String name) {
        // "all" fits the name pattern but is special, so it is not subscribable; "u_bob" fits the
        // pattern and is subscribable.
        return isValidSubredditName(name) && !isSpecialSub(name);
    }

    public static boolean isReportable(String name) {
        return isSubscribable(name);
    }

    /**
     * The user name of a user's profile subreddit ("u_name" gives "name"); other names unchanged.
     */
    public static String stripUserPrefix(String name) {
        // StringUtils.startsWith is false for null, so a null name comes back unchanged.
        return StringUtils.startsWith(name, "u_") ? name.substring(2) : name;
    }

    /**
     * Subscribes the current account to the subreddit or leaves it, locally at once and on the
     * server in the background when logged in.
     */
    public static void setSubscribed(final String name, final boolean subscribe) {
        // Invalid or special names are dropped silently: nothing is stored, notified or posted.
        if (!isSubscribable(name)) {
            return;
        }
        FeatureFlags flags = getInstance();
        final String user = AccountManager2.getInstance().getUsername();
        List<String> subs = flags.getList(user, SUBSCRIPTIONS);
        // Subscribing to a name already present, in any case, leaves the list as it is but still
        // writes it, notifies and posts the event.
        if (subscribe && !contains(subs, name)) {
            subs.add(name);
        } else if (!subscribe) {
            removeIgnoreCase(subs, name);
        }
        flags.putList(user, SUBSCRIPTIONS, subs);
        flags.notifyChanged();
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.holder.TextFlagPair(name, subscribe));
        // For a guest the change stays local only.
        if (AccountManager2.getInstance().isLoggedIn()) {
            AccountManager2.executor.execute(new Runnable() {
                @Override
                public void run() {
                    RedditClient client = AccountManager2.getInstance().getRedditClient();
                    // Without a client the local change stays, and the server is not told.
                    if (client == null) {
                        return;
                    }
                    Map<String, String> form = new HashMap<>();
                    form.put("action", subscribe ? "sub" : "unsub");
                    form.put("sr_name", name);
                    try {
                        client.postJson("/api/subscribe", form);
                    } catch (Exception e) {
                        // The rollback re-reads the stored list instead of reusing the earlier
                        // copy, so changes made in the meantime are kept and only this name is
                        // undone; the event carries the opposite state so that its subscribers
                        // revert too.
                        List<String> current = getInstance().getList(user, SUBSCRIPTIONS);
                        if (subscribe) {
                            removeIgnoreCase(current, name);
                        } else if (!contains(current, name)) {
                            current.add(name);
                        }
                        getInstance().putList(user, SUBSCRIPTIONS, current);
                        getInstance().notifyChanged();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new app.holder.TextFlagPair(name, !subscribe));
                    }
                }
            });
        }
    }

    // endregion

    // region lists

    public List<String> getSubscriptions(String user) {
        return getList(user, SUBSCRIPTIONS);
    }

    /**
     * The pager tabs: the front page and r/all, then the pinned subreddits, then the other
     * subscriptions that are not hidden.
     */
    public List<String> getSubredditTabs(String user) {
        // Example: pinned [pics], hidden [news], subscriptions [news, Pics, aww] give [frontpage,
        // all, pics, aww]. Pinned names are never checked against hidden, and contains keeps
        // "Pics" from appearing twice.
        List<String> tabs = new ArrayList<>();
        tabs.add("frontpage");
        tabs.add("all");
        for (String name : getList(user, PINNED)) {
            if (!contains(tabs, name)) {
                tabs.add(name);
            }
        }
        List<String> hidden = getList(user, HIDDEN);
        for (String name : getList(user, SUBSCRIPTIONS)) {
            if (!contains(tabs, name) && !contains(hidden, name)) {
                tabs.add(name);
            }
        }
        return tabs;
    }

    /**
     * The current account's multireddits, one pager page each.
     */
    public List<String> getTitles() {
        return getMultiNames();
    }

    public void addSub(String user, String name) {
        List<String> subs = getList(user, SUBSCRIPTIONS);
        if (!contains(subs, name)) {
            subs.add(name);
            putList(user, SUBSCRIPTIONS, subs);
            notifyChanged();
        }
    }

    /**
     * Stores the subscriptions in the given order.
     */
    public void saveSubsOrder(String user, List<String> subs, boolean notify, boolean persist) {
        // A null list stores an empty one, which clears the saved order.
        putList(user, SUBSCRIPTIONS, subs == null ? new ArrayList<String>() : new ArrayList<>(subs));
        if (persist) {
            persistState();
        }
        if (notify) {
            notifyChanged();
        }
    }

    public void sortAlphabetically(String user) {
        List<String> subs = getList(user, SUBSCRIPTIONS);
        // Case-insensitive and stable: [b, A, c] becomes [A, b, c].
        Collections.sort(subs, String.CASE_INSENSITIVE_ORDER);
        putList(user, SUBSCRIPTIONS, subs);
        notifyChanged();
    }

    /**
     * Redraws the listeners' subscription lists, so new subreddit icons are shown.
     */
    public void updateSubscriptionIcon(String user) {
        notifyChanged();
    }

    /**
     * Whether the current account subscribes to the subreddit.
     */
    public boolean isEnabled(String subreddit) {
        return contains(getList(currentUser(), SUBSCRIPTIONS), subreddit);
    }

    public boolean isPinned(String user, String name) {
        return contains(getList(user, PINNED), name);
    }

    public void pin(String user, String name) {
        // addTo ignores a null name and any case-insensitive duplicate, and notifies only when the
        // list grew.
        addTo(user, PINNED, name);
    }

    public void unpin(String user, String name) {
        // removeFrom notifies only when at least one entry was removed.
        removeFrom(user, PINNED, name);
    }

    public boolean isHidden(String name) {
        return contains(getList(currentUser(), HIDDEN), name);
    }

    public void hide(String user, String name) {
        addTo(user, HIDDEN, name);
    }

    public void unhide(String user, String name) {
        removeFrom(user, HIDDEN, name);
    }

    public List<String> getBookmarks(String user) {
        return getList(user, BOOKMARKS);
    }

    public boolean isBookmarked(String name) {
        return contains(getList(currentUser(), BOOKMARKS), name);
    }

    public void addBookmark(String user, String name) {
        addTo(user, BOOKMARKS, name);
    }

    public void removeBookmark(String user, String name) {
        removeFrom(user, BOOKMARKS, name);
    }

    public List<String> getFavorites(String user) {
        return getList(user, FAVORITES);
    }

    public List<String> getNsfwSubreddits(String user) {
        return getList(user, NSFW);
    }

    public List<String> getSpecialSubs(String user) {
        return getList(user, SPECIAL);
    }

    public void addSpecialSub(String user, String name) {
        addTo(user, SPECIAL, name);
    }

    public void removeSpecialSub(String user, String name) {
        removeFrom(user, SPECIAL, name);
    }

    /**
     * The users the account follows: its subscriptions to user profiles, without the "u_".
     */
    public List<String> getFollowedUsers(String user) {
        List<String> users = new ArrayList<>();
        for (String name : getList(user, SUBSCRIPTIONS)) {
            // The prefix check is case-sensitive: "u_bob" gives "bob", but "U_bob" is skipped.
            if (name.startsWith("u_")) {
                users.add(stripUserPrefix(name));
            }
        }
        return users;
    }

    public List<String> getMultiNames() {
        return getList(currentUser(), MULTIS);
    }

    public List<String> getFriends() {
        return getList(currentUser(), FRIENDS);
    }

    /**
     * Authors whose posts are filtered out.
     */
    public List<String> getFilters() {
        return getList(currentUser(), FILTERS);
    }

    public void addFilter(String name) {
        addTo(currentUser(), FILTERS, name);
    }

    /**
     * Writes the pending list changes to storage now.
     */
    public void persistState() {
        // commit runs on the calling thread and returns once the write is done.
        prefs.edit().commit();
    }

    // endregion

    // region refresh

    /**
     * Reloads the current account's subscriptions, and with withMultis its multireddits, from the
     * account; a guest keeps the local lists. With force (a sign-in's load) the subscribe prompt
     * follows the load.
     */
    public void reload(boolean force, boolean notifyWhenDone, boolean withMultis) {
        // keepLocal is false, so the account's list replaces the local one.
        refreshSubs(force, notifyWhenDone, withMultis, false);
    }

    /**
     * Like reload; with keepLocal the subreddits only held locally stay in the list after those of
     * the account.
     */
    public void refreshSubs(final boolean force, final boolean notifyWhenDone, final boolean withMultis,
                            final boolean keepLocal) {
        // The account is captured before the task starts, so results are stored under the account
        // that began the load.
        final String user = currentUser();
        if (!AccountManager2.getInstance().isLoggedIn()) {
            // A guest gets only the completion callback, without a change notice.
            notifyComplete();
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            private boolean failed;

            @Override
            protected Void doInBackground(Void... voids) {
                RedditClient client = AccountManager2.getInstance().getRedditClient();
                if (client == null) {
                    // Returns without setting failed, so onPostExecute still notifies and, with
                    // force, shows the prompt using the local list.
                    return null;
                }
                try {
                    List<String> remote = fetchNames(client, "/subreddits/mine/subscriber", "display_name");
                    // Example: remote [pics, aww] and local [Aww, news] give [pics, aww, news];
                    // the local "Aww" is dropped as a case-insensitive duplicate.
                    if (keepLocal) {
                        for (String name : getList(user, SUBSCRIPTIONS)) {
                            if (!contains(remote, name)) {
                                remote.add(name);
                            }
                        }
                    }
                    putList(user, SUBSCRIPTIONS, remote);
                    // Multireddits are fetched after the subscriptions are saved, so a failure
                    // here still keeps the new subscriptions but sets failed.
                    if (withMultis) {
                        putList(user, MULTIS, fetchMultiNames(client));
                    }
                } catch (Exception e) {
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on success and failure alike, so listeners always redraw after a refresh.
                notifyChanged();
                if (notifyWhenDone) {
                    notifyComplete();
                }
                if (force && !failed) {
                    // Reads the list back from storage, so the prompt sees what was just saved.
                    LoginActivity.showSubscribeDialog(getList(user, SUBSCRIPTIONS));
                }
            }
        }.executeOnExecutor(AccountManager2.executor);
    }

    public void refreshMultis(final String user) {
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return;
        }
        // Failures are swallowed and no listener is told; the stored multireddits stay as they
        // were.
        AccountManager2.executor.execute(new Runnable() {
            @Override
            public void run() {
                RedditClient client = AccountManager2.getInstance().getRedditClient();
                if (client == null) {
                    return;
                }
                try {
                    putList(user, MULTIS, fetchMultiNames(client));
                    notifyChanged();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Walks a paged listing 100 items at a time, passing the previous page's "after" token. Any
     * exception from getJson reaches the caller, and children without the field are skipped.
     */
    private static List<String> fetchNames(RedditClient client, String path, String field) {
        List<String> names = new ArrayList<>();
        String after = null;
        do {
            Map<String, String> query = new HashMap<>();
            query.put("limit", "100");
            if (after != null) {
                query.put("after", after);
            }
            JsonNode data = client.getJson(path, query).path("data");
            for (JsonNode child : data.path("children")) {
                String name = child.path("data").path(field).asText(null);
                if (name != null) {
                    names.add(name);
                }
            }
            // A missing or JSON-null "after" is not textual, so the loop ends on the last page.
            after = data.path("after").isTextual() ? data.path("after").asText() : null;
        } while (after != null);
        return names;
    }

    private static List<String> fetchMultiNames(RedditClient client) {
        List<String> names = new ArrayList<>();
        for (JsonNode multi : client.getJson("/api/multi/mine", new HashMap<String, String>())) {
            // Entries without data.name are skipped.
            String name = multi.path("data").path("name").asText(null);
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    // endregion

    // region listeners

    public void addSubscriptionListener(SubscriptionListener listener) {
        synchronized (listeners) {
            // No duplicate check: a listener added twice is called twice per notice, and one
            // remove call drops both entries.
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void removeSubscriptionListener(SubscriptionListener listener) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).get() == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    /**
     * Walks backwards to prune collected references safely, and inserts each live listener at the
     * front, so the result keeps registration order.
     */
    private List<SubscriptionListener> liveListeners() {
        List<SubscriptionListener> live = new ArrayList<>();
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                SubscriptionListener l = listeners.get(i).get();
                if (l == null) {
                    listeners.remove(i);
                } else {
                    live.add(0, l);
                }
            }
        }
        return live;
    }

    private void notifyChanged() {
        // The snapshot of listeners is taken when the posted runnable runs, not when the change is
        // made.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SubscriptionListener l : liveListeners()) {
                    l.onSubscriptionsChanged();
                }
            }
        });
    }

    private void notifyComplete() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SubscriptionListener l : liveListeners()) {
                    l.onUpdateComplete();
                }
            }
        });
    }

    // endregion

    // region storage

    private static String currentUser() {
        return AccountManager2.getInstance().getUsername();
    }

    private static String key(String user, String list) {
        // key("Bob", "pinned") gives "pinned:bob", and a null user gives "pinned:". Locale.ROOT
        // keeps the lowercasing the same on every device locale.
        return list + ":" + StringUtils.defaultString(user).toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Returns a new mutable list on each call, which callers change and hand back to putList. If
     * parsing fails, the names read so far are returned and the error is dropped.
     */
    private synchronized List<String> getList(String user, String list) {
        List<String> names = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(key(user, list), "[]"));
            for (int i = 0; i < array.length(); i++) {
                names.add(array.getString(i));
            }
        } catch (Exception ignored) {
        }
        return names;
    }

    private synchronized void putList(String user, String list, List<String> names) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(key(user, list), new JSONArray(names).toString()).apply();
    }

    private void addTo(String user, String list, String name) {
        List<String> names = getList(user, list);
        if (name != null && !contains(names, name)) {
            names.add(name);
            putList(user, list, names);
            notifyChanged();
        }
    }

    private void removeFrom(String user, String list, String name) {
        List<String> names = getList(user, list);
        if (removeIgnoreCase(names, name)) {
            putList(user, list, names);
            notifyChanged();
        }
    }

    /**
     * Removes every case-insensitive match: removing "PICS" from [Pics, aww, pics] leaves [aww]
     * and returns true.
     */
    private static boolean removeIgnoreCase(List<String> names, String name) {
        boolean removed = false;
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equalsIgnoreCase(name)) {
                names.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    // endregion
}
