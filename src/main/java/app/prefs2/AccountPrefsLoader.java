package app.prefs2;

import java.util.List;

import app.accounts.AccountManager2;
import app.util5.ErrorClassifier;
import o.o.joey.MyApplication;
import q7.e_2;

import w5.p_2;
import w5.q_2;
import w5.s_2;

/**
 * Authenticates and emits the reddit client as a single
 */
public class AccountPrefsLoader {

    /**
     * The emitter handed to b is kept so the login callback can finish it with the client or an
     * error.
     */
    public p_2<e_2> load() {
        return p_2.c(new ResultCallback() {
            q_2<e_2> emitter;

            @Override
            public void b(q_2<e_2> emitter) throws Exception {
                this.emitter = emitter;
                AccountManager2.getInstance().authenticate(MyApplication.getInstance(), false, this);
            }

            @Override
            public void onLoginFinished(List<Exception> exceptions, e_2 client) {
                q_2<e_2> e = emitter;
                // Nothing is emitted if b has not stored an emitter yet, or if e.b() returns true.
                if (e == null || e.b()) {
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
    private static abstract class ResultCallback implements s_2<e_2>, AccountManager2.LoginCallback {
    }
}
