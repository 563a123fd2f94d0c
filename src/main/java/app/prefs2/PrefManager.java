/*
 * Hands out one AccountBooleanPref per PrefKey from a map, registers with AccountManager2 on
 * creation, and empties that map whenever the account changes so later reads fetch for the new
 * account. refreshBoth starts fetches of the two over-18 preferences but answers from the values
 * cached before those fetches. PrefKey carries the field names and display texts, and
 * createPresenter wraps a preference for the view.
 */
package app.prefs2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.accounts.AccountManager2;
import app.util5.AppUtils;
import o.o.joey.R;
import sources.DefaultSourceProvider;
import sources.SourceProvider;

public class PrefManager implements AccountManager2.AccountListener {
    private static PrefManager instance;
    /**
     * A concurrent map, and creation in getPreference also locks on this, so callers asking for
     * the same key get one instance.
     */
    private Map<PrefKey, BooleanPref> cache = new ConcurrentHashMap<>();

    private PrefManager() {
        // Registration happens in the constructor, so account changes are seen only after the
        // first getInstance call.
        AccountManager2.getInstance().addListener(this);
    }

    public static PrefManager getInstance() {
        if (instance == null) {
            instance = new PrefManager();
        }
        return instance;
    }

    @Override
    public void onAccountChanged(boolean isUserAccount) {
        // clear cache
        cache.clear();
        // Old preference objects are dropped with their cached values; refreshBoth then creates
        // new ones and starts fetching for the current account.
        refreshBoth();
    }

    @Override
    public void onAccountsUpdated() {
    }

    public BooleanPref getPreference(PrefKey key) {
        synchronized (this) {
            // A null key returns null without touching the map; createPresenter passes that null
            // on to PrefPresenter.
            if (key != null) {

                BooleanPref p = cache.get(key);
                if (p == null) {
                    p = new AccountBooleanPref(key);
                    cache.put(key, p);
                }
                return p;
            }
        }

        return null;
    }

    /**
     * Supplies the schedulers AccountBooleanPref uses; getPrimary is where its logins and fetches
     * run and emit.
     */
    public SourceProvider getSettings() {
        return DefaultSourceProvider.getInstance();
    }

    public PrefPresenter createPresenter(PrefKey key) {
        return new PrefPresenter(getPreference(key), key);
    }

    /**
     * Starts fetching both prefs and returns whether both cached values are true
     */
    public Boolean refreshBoth() {
        // With no logged-in account nothing is fetched and the answer is false.
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return false;
        }

        final BooleanPref searchOver18Pref = getPreference(PrefKey.search_include_over_18);
        final BooleanPref over18Pref = getPreference(PrefKey.over_18);
        // Values are read before the fetches start, so the result reflects only what was already
        // cached; right after onAccountChanged both are null and the result is false.
        Boolean searchOver18Value = searchOver18Pref.getCachedValue();
        Boolean over18Value = over18Pref.getCachedValue();

        // Results and errors are discarded; the subscription exists so fetchValue fills
        // cachedValue for later calls.
        searchOver18Pref.getValue().subscribeWith(new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Boolean value) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

        over18Pref.getValue().subscribeWith(new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Boolean value) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

        // True only when both cached values are Boolean.TRUE; null or false in either gives false,
        // e.g. (true, null) gives false.
        return org.apache.commons.lang3.BooleanUtils.isTrue(searchOver18Value) && org.apache.commons.lang3.BooleanUtils.isTrue(over18Value);
    }

    /**
     * summary is the account field read and reset, description the field written; for each
     * constant here both come from the same string resource.
     */
    public enum PrefKey {
        over_18(
            AppUtils.getString2(R.string.pref_over_18_fetch),
            AppUtils.getString2(R.string.pref_over_18_fetch),
            Boolean.class,
            AppUtils.getString2(R.string.pref_over_18_displayname),
            null
        ),

        /**
         * Only this constant has a subtext; getSubtext returns null for over_18.
         */
        search_include_over_18(
            AppUtils.getString2(R.string.pref_search_include_over_18_fetch),
            AppUtils.getString2(R.string.pref_search_include_over_18_fetch),
            Boolean.class,
            AppUtils.getString2(R.string.pref_search_include_over_18_displayname),
            AppUtils.getString2(R.string.pref_search_include_over_18_subtext)
        ),;
        private String summary;
        private String description;
        private Class valueType;
        private String displayName;
        private String subtext;

        PrefKey(String summary, String description, Class valueType, String displayName,
                String subtext) {
            this.subtext = subtext;
            this.displayName = displayName;
            this.summary = summary;
            this.description = description;
            this.valueType = valueType;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getSummary() {
            return summary;
        }

        public String getDescription() {
            return description;
        }

        public String getSubtext() {
            return subtext;
        }
    }
}
