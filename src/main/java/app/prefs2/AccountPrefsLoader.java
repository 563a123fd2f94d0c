package app.prefs2;

import java.util.List;

import app.accounts.AccountManager2;
import app.util5.ErrorClassifier;
import o.o.joey.MyApplication;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import net.dean.jraw.RedditClient;

/**
 * Authenticates and emits the reddit client as a single
 */
public class AccountPrefsLoader {

    /**
     * subscribe keeps its emitter so the login callback can finish it with the client or an
     * error.
     */
    public Single<RedditClient> load() {
        return Single.create(new ResultCallback() {
            SingleEmitter<RedditClient> emitter;

            @Override
            public void subscribe(SingleEmitter<RedditClient> emitter) throws Exception {
                this.emitter = emitter;
                AccountManager2.getInstance().authenticate(MyApplication.getInstance(), false, this);
            }

            @Override
            public void onLoginFinished(List<Exception> exceptions, RedditClient client) {
                SingleEmitter<RedditClient> e = emitter;
                // Nothing is emitted if subscribe has stored no emitter yet, or if e.isDisposed().
                if (e == null || e.isDisposed()) {
                    return;
                }

                ErrorClassifier.ErrorType type = ErrorClassifier.classifyAll(exceptions);
                // An unknown exception kind still passes the client on as a success.
                if (type == ErrorClassifier.ErrorType.NO_EXCEPTION
                    || type == ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION) {
                    e.onSuccess(client);
                } else if (exceptions != null && !exceptions.isEmpty()) {
                    e.onError(exceptions.get(0));
                } else {
                    e.onError(new NullPointerException());
                }
            }
        });
    }

    /**
     * Joins both interfaces so one anonymous object serves as source and login callback.
     */
    private static abstract class ResultCallback implements SingleOnSubscribe<RedditClient>, AccountManager2.LoginCallback {
    }
}
