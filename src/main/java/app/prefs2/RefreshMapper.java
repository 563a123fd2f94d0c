/*
 * Maps an authenticated RedditClient to a deferred write of one AccountBooleanPref: on
 * subscription it calls updateValue with the requested value, stores the server's answer in the
 * owner's cachedValue and emits it. AccountBooleanPref.refresh uses it in flatMapObservable.
 */
package app.prefs2;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

class RefreshMapper implements io.reactivex.functions.Function<net.dean.jraw.RedditClient, ObservableSource<Boolean>> {
    final AccountBooleanPref owner;
    final boolean value;

    RefreshMapper(AccountBooleanPref owner, boolean value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public ObservableSource<Boolean> apply(final net.dean.jraw.RedditClient client) throws Exception {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                owner.cachedValue = owner.updateValue(client, value);
                return owner.cachedValue;
            }
        });
    }
}
