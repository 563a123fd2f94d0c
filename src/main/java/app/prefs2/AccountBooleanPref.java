/*
 * Reads and writes one boolean field of the logged-in reddit account's preferences, keeping the
 * last read or written value in cachedValue. getValue and refresh each first obtain an
 * authenticated RedditClient from AccountPrefsLoader, then run the network call on the primary
 * scheduler of PrefManager's settings source. fetchValue stores the fetched AccountPreferences,
 * which updateValue edits, so each write builds on the last fetch or write.
 */
package app.prefs2;

import java.util.concurrent.Callable;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.AccountPreferences;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * A boolean preference stored in the reddit account settings
 */

public class AccountBooleanPref implements BooleanPref {

    private final io.reactivex.subjects.BehaviorSubject<Boolean> subject = io.reactivex.subjects.BehaviorSubject.create();
    private PrefManager.PrefKey key;
    /**
     * Last preferences object returned by the server; updateValue builds its editor from it.
     */
    private AccountPreferences setting;
    /**
     * Package-visible so RefreshMapper can set it; null means nothing cached and makes getValue
     * fetch.
     */
    Boolean cachedValue = null;

    public AccountBooleanPref(PrefManager.PrefKey key) {
        this.key = key;
    }

    @Override
    public Boolean getCachedValue() {
        return cachedValue;
    }

    @Override
    public Observable<Boolean> refresh(boolean value) {
        // Clearing first makes a getValue issued during the write fetch again instead of returning
        // the old value.
        cachedValue = null;

        return new AccountPrefsLoader().load()
            .subscribeOn(PrefManager.getInstance().getSettings().getPrimary())
            .observeOn(PrefManager.getInstance().getSettings().getPrimary())
            .flatMapObservable(new RefreshMapper(this, value))
            ;
    }

    public Boolean fetchValue(net.dean.jraw.RedditClient client) {
        AccountManager accountManager = new AccountManager(client);
        // Blocking network call; key.getSummary() names the field both requested and read back.
        setting = accountManager.getPreferences(key.getSummary());
        return setting.data(key.getSummary(), Boolean.class);
    }

    public Boolean updateValue(net.dean.jraw.RedditClient client, boolean newValue) {
        AccountManager accountManager = new AccountManager(client);
        net.dean.jraw.managers.AccountPreferencesEditor editor = new net.dean.jraw.managers.AccountPreferencesEditor(setting);
        // Resets the summary field, then sets the description field to "true" or "false"; for
        // every PrefKey constant both hold the same string.
        editor.reset(key.getSummary());
        editor.set(key.getDescription(),
            Boolean.toString(newValue));
        // The response replaces setting, and the returned Boolean is read from it rather than
        // echoing newValue.
        setting = accountManager.updatePreferences(editor);

        // return refreshed data
        return setting.data(key.getSummary(), Boolean.class);
    }

    @Override
    public Observable<Boolean> getValue() {
        // A cached non-null value is emitted at once, synchronously, with no login or network
        // call.
        if (cachedValue != null) {
            return Observable.just(cachedValue);
        }
        return new AccountPrefsLoader().load()
            .subscribeOn(PrefManager.getInstance().getSettings().getPrimary())
            .observeOn(PrefManager.getInstance().getSettings().getPrimary())
            .flatMapObservable(new io.reactivex.functions.Function<net.dean.jraw.RedditClient, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(final net.dean.jraw.RedditClient client) throws Exception {
                    // fromCallable defers the fetch until subscription, which after observeOn
                    // happens on the primary scheduler; the fetched value is also stored in
                    // cachedValue.
                    return Observable.fromCallable(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            cachedValue = fetchValue(client);
                            return cachedValue;
                        }
                    });
                }
            });
    }
}
