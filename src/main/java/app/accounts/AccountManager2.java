/*
 * Keeps one shared reddit session for the process: it picks the stored user, obtains an OAuth
 * token on a single background executor, and tells weakly held listeners when accounts change.
 * Refresh tokens are kept per user in an encrypted JSON map in the "Authentication" preferences,
 * and one current access token and its expiry time sit beside that map under their own keys.
 * Construction runs initAccount, which reads the saved username and starts a LoginTask.
 * switchAccount and onLoginSuccess write the new user to prefs and then rebuild the client or
 * finish the switch. LoginTask does a token login when the map holds a refresh token for the
 * current user, and a userless guest login otherwise.
 */
package app.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.dean.jraw.http.LoggingMode;
import net.dean.jraw.http.OkHttpAdapter;
import net.dean.jraw.http.UserAgent;
import net.dean.jraw.http.oauth.OAuthData;
import net.dean.jraw.models.LoggedInAccount;

import o.o.joey.MyApplication;
import o.o.joey.R;

import org.json.JSONObject;

import com.afollestad.materialdialogs.MaterialDialog;

import app.network.CookieStorage;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.RemoteConfig;
import app.util5.UiHelper;



import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.RedditClient;
import net.dean.jraw.http.oauth.Credentials;
import net.dean.jraw.http.oauth.OAuthException;
import net.dean.jraw.http.oauth.OAuthHelper;

public class AccountManager2 {

    /**
     * Callbacks are run on the main thread. onAccountsUpdated follows removeAccount, and
     * onAccountChanged follows a switch or a new login, with firstLoad true only when it comes
     * from onLoginSuccess.
     */
    public interface AccountListener {
        void onAccountsUpdated();

        void onAccountChanged(boolean firstLoad);
    }

    /**
     * errors is the task's list, empty on success, or null when authenticate finds the client
     * already authenticated; client is the shared RedditClient in every case.
     */
    public interface LoginCallback {
        void onLoginFinished(List<Exception> errors, RedditClient client);
    }

    SharedPreferences prefs;
    /**
     * Volatile so the background LoginTask sees the value last written by switchAccount,
     * initAccount or a login; it holds the guest string when nobody is signed in.
     */
    private volatile String currentUser = "";
    RedditClient redditClient;
    LoggedInAccount account;
    /**
     * Set true only after a login finishes without an exception, and never set back to false here.
     */
    public boolean initialized;
    boolean loggedIn;
    /**
     * When true, the next authenticate call forces a token refresh and clears the flag.
     */
    boolean refreshPending;
    Context context;
    Handler mainHandler;
    /**
     * One thread, so LoginTasks run one at a time in the order they were submitted.
     */
    public static Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Weak references, so registering does not keep a listener alive; cleared entries are skipped
     * on notify and pruned by removeDeadListeners.
     */
    List<WeakReference<AccountListener>> listeners = new ArrayList<>();
    private OkHttpAdapter networkAdapter;
    /**
     * The latest task; startAccountLoad cancels it before starting a new one, and onPostExecute
     * clears it only on the unclassified-error path.
     */
    LoginTask loginTask;
    boolean premium;
    /**
     * Progress dialog shown by switchAccount and closed by finishAccountSwitch, or right away when
     * the switch target is unknown.
     */
    MaterialDialog switchDialog;

    private static AccountManager2 instance;

    /**
     * Lazily creates the singleton under the class lock, using the application context; the first
     * call also starts a login as a side effect of the constructor.
     */
    public static AccountManager2 getInstance() {
        synchronized (AccountManager2.class) {
            if (instance == null) {
                instance = new AccountManager2(MyApplication.getInstance());
            }
            return instance;
        }
    }

    /**
     * prefs and mainHandler are set before initAccount because initAccount reads prefs, and a
     * later switch may post through the handler.
     */
    private AccountManager2(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("Authentication", Context.MODE_PRIVATE);
        mainHandler = new Handler(this.context.getMainLooper());
        initAccount(this.context, true, null, false);
    }

    /**
     * Builds a new map and leaves the input unchanged; keys stay in plain text in the saved JSON,
     * and only the values are encrypted.
     */
    private Map<String, String> encryptValues(final Map<String, String> hashMap) {
        Map<String, String> encryptedValues = new HashMap<>();
        for (String key : hashMap.keySet()) {
            if (StringUtils.isBlank(key)) {
                continue;
            }
            // The map key becomes the cipher's key material and the map value the text encrypted.
            // Blank keys are dropped.
            encryptedValues.put(key, PrefCipher.encryptValue(key, hashMap.get(key)));
        }
        return encryptedValues;
    }

    /**
     * Mirror of encryptValues; because blank keys are dropped here as well, a blank username never
     * survives a load and save cycle.
     */
    private Map<String, String> decryptValues(final Map<String, String> hashMap) {
        Map<String, String> encryptedValues = new HashMap<>();
        for (String key : hashMap.keySet()) {
            if (StringUtils.isBlank(key)) {
                continue;
            }
            encryptedValues.put(key, PrefCipher.decryptValue(key, hashMap.get(key)));
        }
        return encryptedValues;
    }


    /**
     * A missing entry defaults to "{}", which gives an empty map. A parse error or a non-string
     * value ends the loop silently, and the entries read before it are still decrypted and
     * returned.
     */
    private Map<String, String> loadTokenMap(String key) {
        Map<String, String> tokenMap = new HashMap<>();
        try {
            if (prefs != null) {
                String mapJson = prefs.getString(key, new JSONObject().toString());

                JSONObject jsonObject = new JSONObject(mapJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    tokenMap.put(k, (String) jsonObject.get(k));
                }
            }
        } catch (Exception e) {
        }
        return decryptValues(tokenMap);
    }

    /**
     * The whole map is re-encrypted and written as one JSON string that replaces the previous
     * entry under key; apply writes to disk asynchronously.
     */
    private void saveTokenMap(String key, Map<String, String> tokenMap) {
        Map<String, String> encryptedValues = encryptValues(tokenMap);
        String mapJson = new JSONObject(encryptedValues).toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key).apply();
        editor.putString(key, mapJson);
        editor.apply();
    }

    /**
     * Blank names or tokens are ignored, and the map is rewritten only when the token changed. For
     * example, if "a" is stored with "x" and the refresh returns "x", nothing is saved.
     */
    private void storeRefreshToken(String username, String refreshToken) {
        if (StringUtils.isBlank(username) || StringUtils.isBlank(refreshToken)) {
            return;
        }
        Map<String, String> accounts = loadTokenMap("account_refresh_token_map");
        String oldToken = accounts.get(username);
        if (!StringUtils.equals(refreshToken, oldToken)) {
            accounts.put(username, refreshToken);
            saveTokenMap("account_refresh_token_map", accounts);
        }
    }

    private void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public String getUsername() {
        return getCurrentUser();
    }

    public String getGuestName() {
        return AppUtils.getString2(R.string.guest);
    }

    private String getCurrentUser() {
        return currentUser;
    }

    /**
     * With no client it builds one through startAccountLoad. Otherwise it keeps the existing
     * client and account, so loginWithToken skips fetching me() again.
     */
    private void startLogin(Context context,
                            boolean classifyErrors,
                            LoginCallback callback,
                            boolean forceRefresh) {
        if (redditClient == null) {
            startAccountLoad(context, classifyErrors, callback, forceRefresh, false);
        } else {
            loginTask = new LoginTask(context, callback, classifyErrors, forceRefresh, false);
            loginTask.executeOnExecutor(executor, (Void[]) null);
        }
    }

    /**
     * Reloads loggedIn and the username from prefs, using the guest string when no name was saved,
     * then rebuilds the client. It is called from the constructor, from switchAccount and from
     * authenticate when there is no client.
     */
    private void initAccount(Context context, boolean classifyErrors, LoginCallback callback, boolean finishSwitch) {
        String guestName = this.context.getString(R.string.guest);
        loggedIn = prefs.getBoolean("logged_in_status", false);
        setCurrentUser(prefs.getString("username", guestName));
        startAccountLoad(context, classifyErrors, callback, false, finishSwitch);
    }

    /**
     * Each call creates a fresh adapter and client and clears account, so the next token login
     * fetches me() again. cancel(true) on the previous task stops it from logging in only if it
     * has not yet passed its isCancelled check.
     */
    private void startAccountLoad(Context context,
                                  boolean classifyErrors,
                                  LoginCallback callback,
                                  boolean forceRefresh,
                                  boolean finishSwitch) {
        networkAdapter = new OkHttpAdapter();
        redditClient = new RedditClient(UserAgent.of(AppInfo.getUserAgent()), networkAdapter);
        account = null;
        redditClient.setLoggingMode(LoggingMode.NEVER);
        if (loginTask != null) {
            loginTask.cancel(true);
        }

        loginTask = new LoginTask(context, callback, classifyErrors, forceRefresh, finishSwitch);
        loginTask.executeOnExecutor(executor, (Void[]) null);
    }

    /**
     * access_token is a single entry shared by all users, which is why switchAccount and
     * onLoginSuccess remove it before the next login. The current user is then replaced by the
     * name the server reports.
     */
    private void loginWithToken(String token, String username, boolean forceRefresh) throws OAuthException {
        Credentials oAuth2Request = Credentials.installedApp(AppInfo.getCid(), AppInfo.getAccountKey());

        OAuthHelper tokenClient = redditClient.getOAuthHelper();
        tokenClient.setRefreshToken(token);

        OAuthData oAuth2RedditData = null;
        // Reuses the stored token only when it exists, its saved expiry is still in the future and
        // no refresh is forced. If forceRefresh is true, or the expiry has passed, a new token is
        // requested and the expiry becomes now plus getTokenExpiry.
        if (prefs.contains("access_token") && prefs.getLong("access_token_expiry", 0)
                > Calendar.getInstance().getTimeInMillis() && !forceRefresh) {
            oAuth2RedditData = tokenClient.restoreOAuthData(oAuth2Request, prefs.getString("access_token", ""));
        } else {
            oAuth2RedditData = tokenClient.refreshToken(oAuth2Request);
            prefs.edit().putLong("access_token_expiry", getTokenExpiry(oAuth2RedditData) + Calendar.getInstance().getTimeInMillis()).apply();
        }

        // Written after both branches, so a restored token is stored again unchanged.
        prefs.edit().putString("access_token", oAuth2RedditData.getDataNode().toString()).apply();

        redditClient.authenticate(oAuth2RedditData);
        loggedIn = true;
        setCurrentUser(redditClient.getAuthenticatedUser());
        storeRefreshToken(redditClient.getAuthenticatedUser(), oAuth2RedditData.getRefreshToken());
        // account is null after startAccountLoad, so a new client always fetches me(), while a
        // client reused through startLogin keeps its account.
        if (account == null) {
            account = redditClient.me();
        }
        premium = account.isPremium();
    }

    /**
     * Closes the switch dialog, then notifies listeners on the main thread, either at once when
     * already on it or by posting to mainHandler.
     */
    private void finishAccountSwitch(final boolean firstLoad) {

        UiHelper.dismissDialog(switchDialog);
        switchDialog = null;

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyAccountSwitched(firstLoad);

        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyAccountSwitched(firstLoad);
                }
            });
        }

    }

    /**
     * Each guest login uses a new random device id and always requests a fresh token, ignoring any
     * stored one; it records the token and expiry the same way a refresh does.
     */
    private void loginAsGuest() throws OAuthException {
        Credentials oAuth2Request = Credentials.userlessApp(AppInfo.getCid(), UUID.randomUUID());

        OAuthData oAuth2RedditData = redditClient.getOAuthHelper().easyAuth(oAuth2Request);

        prefs.edit().putString("access_token", oAuth2RedditData.getDataNode().toString()).apply();

        prefs.edit().putLong("access_token_expiry", getTokenExpiry(oAuth2RedditData) + Calendar.getInstance().getTimeInMillis()).apply();

        redditClient.authenticate(oAuth2RedditData);
        setCurrentUser(context.getString(R.string.guest));
        premium = false;
        loggedIn = false;
    }

    /**
     * Returns a duration in ms that callers add to the current time. Without expires_in the result
     * is 3120000. With expires_in 3600 the value is 3600000 − 480000 = 3120000, and max keeps
     * 3120000; with 7200 it is 6720000. The result is never below 3120000.
     */
    private long getTokenExpiry(OAuthData oAuth2RedditData) {

        long minTokenExpiry = 480000L;
        long maxTokenExpiry = 3120000L;
        long tokenExpiry = maxTokenExpiry;

        if (oAuth2RedditData != null && AppUtils.hasNonNullAtPath(oAuth2RedditData.getDataNode(), "expires_in")) {
            long value = oAuth2RedditData.getDataNode().get("expires_in").asLong() * 1000;
            tokenExpiry = Math.max(value - minTokenExpiry, maxTokenExpiry);
        }

        return tokenExpiry;
    }

    /**
     * Runs one login off the main thread. Errors are collected during the background work and
     * handed to the callback in onPostExecute, which runs on the main thread.
     */
    private class LoginTask extends AsyncTask<Void, Void, Void> {
        boolean classifyErrors;
        LoginCallback callback;
        List<Exception> errors = new ArrayList<>();
        Context context;
        ErrorClassifier.ErrorType error;
        boolean forceRefresh;
        boolean finishSwitch;

        public LoginTask(Context context, LoginCallback callback, boolean classifyErrors, boolean forceRefresh, boolean finishSwitch) {
            this.context = context;
            this.callback = callback;
            this.classifyErrors = classifyErrors;
            this.forceRefresh = forceRefresh;
            this.finishSwitch = finishSwitch;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that called executeOnExecutor, before the background work starts.
            RemoteConfig.getInstance().refreshIfStale();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cancellation is checked only here; once past this point, cancel does not stop the
            // login.
            if (isCancelled()) {
                return null;
            }
            try {
                Map<String, String> accounts = loadTokenMap("account_refresh_token_map");
                // The token is looked up by the current user's exact name. The guest string
                // normally has no entry, so a guest session falls through to loginAsGuest.
                String refreshToken = accounts.get(getCurrentUser());
                if (!StringUtils.isBlank(refreshToken)) {
                    loginWithToken(refreshToken, getCurrentUser(), forceRefresh);
                } else {
                    loginAsGuest();

                }
                initialized = true;
            } catch (Exception e) {
                if (classifyErrors) {
                    // In classify mode the error is also classified for the message shown later.
                    error = ErrorClassifier.classify(e);
                    errors.add(e);
                } else {
                    errors.add(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs whether or not the login failed, so the switch dialog is always closed and
            // listeners are always told.
            if (finishSwitch) {
                finishAccountSwitch(false);
            }

            // After a classified error loginTask keeps pointing at this finished task.
            if (error != null) {
                if (callback != null) {
                    callback.onLoginFinished(errors, redditClient);
                }
                // The error snackbar is shown only while the app is in the foreground, one second
                // later, and with no retry offered.
                if (MyApplication.isInForeground()) {
                    try {
                        UiHelper.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UiHelper.showSnackbarThrottled(error.getNoRetryMessage(), 0);
                            }
                        }, 1000);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                if (callback != null) {
                    callback.onLoginFinished(errors, redditClient);
                }
                loginTask = null;
            }
        }
    }

    /**
     * Blank names and the guest name (any case) are ignored. If the removed user is the current
     * one, the session first moves to guest, then that user's cookies and stored token are removed
     * and listeners are notified.
     */
    public void removeAccount(String username, Context context) {
        String guestName = this.context.getString(R.string.guest);

        if (StringUtils.isBlank(username)) {
            return;
        }

        if (!username.equalsIgnoreCase(guestName)) {
            Map<String, String> accounts = loadTokenMap("account_refresh_token_map");
            if (username.equalsIgnoreCase(getCurrentUser())) {
                //need to switch to guest before removing
                switchAccount(guestName, context);
            }
            CookieStorage.getInstance().clearCookies(username);
            accounts.remove(username);
            saveTokenMap("account_refresh_token_map", accounts);
            notifyListenersRefreshed();
        }
    }

    /**
     * On the main thread it copies the live listeners into a new list first, so a callback that
     * adds a listener does not alter the list being walked.
     */
    private void notifyListenersRefreshed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<AccountListener> keptListeners = new ArrayList<>();

                for (Iterator<WeakReference<AccountListener>> it = listeners.iterator(); it.hasNext(); ) {
                    WeakReference<AccountListener> listenerRef = it.next();

                    if (listenerRef.get() != null) {
                        keptListeners.add(listenerRef.get());
                    }
                }

                for (AccountListener listener : keptListeners) {
                    listener.onAccountsUpdated();
                }
            }
        });
    }

    /**
     * Dead references are gathered first and removed afterwards, so the list is not changed while
     * it is being iterated.
     */
    public void removeDeadListeners() {
        //clean up listeners
        List<WeakReference<AccountListener>> listenerToRemove = new ArrayList<>();
        for (Iterator<WeakReference<AccountListener>> it = listeners.iterator(); it.hasNext(); ) {
            WeakReference<AccountListener> listenerRef = it.next();

            if (listenerRef.get() == null) {
                listenerToRemove.add(listenerRef);
            }
        }

        listeners.removeAll(listenerToRemove);
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    /**
     * Does nothing for a blank name or the current user (case-insensitive). Only a name that is an
     * exact key in the token map, or the guest name, leads to a switch. Any other name just closes
     * the dialog and leaves the session as it was.
     */
    public void switchAccount(String username, Context context) {
        String guestName = this.context.getString(R.string.guest);

        if (StringUtils.isBlank(username)) {
            return;
        } else if (StringUtils.equalsIgnoreCase(getCurrentUser(), username)) {
            return;
        }

        try {
            // A non-cancelable progress dialog; if it cannot be built or shown, the switch goes on
            // without it.
            switchDialog = AppUtils.createStyledDialogBuilder(context)
                    .content(R.string.switching_account)
                    .cancelable(false)
                    .progress(true, 0)
                    .build();
            switchDialog.show();
        } catch (Exception ignored) {
            switchDialog = null;
        }

        Map<String, String> accounts = loadTokenMap("account_refresh_token_map");

        // With the map {"alice": ...}, "alice" switches as a signed-in user, and "guest" matches a
        // guest string of "Guest". "Alice" matches neither, so nothing changes.
        if (accounts.containsKey(username) || username.equalsIgnoreCase(guestName)) {
            SharedPreferences.Editor editor = prefs.edit();
            if (accounts.containsKey(username)) {
                setCurrentUser(username);
                loggedIn = true;

            } else if (username.equalsIgnoreCase(guestName)) {
                setCurrentUser(guestName);
                loggedIn = false;
            }

            // The shared access token belongs to the previous user, so it is removed to force the
            // new user's LoginTask to refresh.
            editor.remove("access_token")
                    .remove("access_token_expiry");

            editor.putBoolean("logged_in_status", loggedIn);
            editor.putString("username", getCurrentUser());
            editor.apply();
            //Need to refresh account every time user is changed
            initAccount(this.context, true, null, true);
        } else {
            UiHelper.dismissDialog(switchDialog);
            switchDialog = null;
        }
    }

    /**
     * Prunes dead listeners, builds the message from loggedIn and the current user, calls each
     * live listener, then shows the message as a snackbar one second later.
     */
    private void notifyAccountSwitched(boolean firstLoad) {
        removeDeadListeners();
        String m = "";
        if (loggedIn) {
            m = context.getString(R.string.current_account_swith) + " " + getCurrentUser();
        } else {
            m = context.getString(R.string.current_account_swith_logged_out);
        }

        final String s = m;

        List<AccountListener> keptListeners = new ArrayList<>();

        for (Iterator<WeakReference<AccountListener>> it = listeners.iterator(); it.hasNext(); ) {
            WeakReference<AccountListener> listenerRef = it.next();

            if (listenerRef.get() != null) {
                keptListeners.add(listenerRef.get());
            }
        }

        for (AccountListener listener : keptListeners) {
            listener.onAccountChanged(firstLoad);
        }

        try {
            UiHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiHelper.showSnackbarThrottled(s, 0);
                }
            }, 1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * There is no duplicate check, so a listener added twice is called twice.
     */
    public void addListener(AccountListener accountListener) {
        listeners.add(new WeakReference<AccountListener>(accountListener));
    }

    /**
     * Reloads prefs from the given context, then picks a path. With no client it does a full load.
     * If a refresh is pending, or a stored token's expiry has passed, it forces a refresh. If the
     * client is not authenticated it does a normal login. Otherwise it reports success at once.
     * When no access_token is stored, the expiry check is skipped.
     */
    public void authenticate(Context context, boolean classifyErrors, LoginCallback callback) {
        prefs = context.getApplicationContext().getSharedPreferences("Authentication", Context.MODE_PRIVATE);
        if (this.redditClient == null) {
            initAccount(context, classifyErrors, callback, false);
        } else {
            if (refreshPending || (prefs.contains("access_token")
                    && prefs.getLong("access_token_expiry", 0) < Calendar.getInstance().getTimeInMillis())) {
                //refresh requested or access token expired
                setRefreshPending(false);
                startLogin(context, classifyErrors, callback, true);

            } else if (!redditClient.isAuthenticated()) {
                startLogin(context, classifyErrors, callback, false);

            } else {
                if (callback != null) {
                    // null errors here means no login was needed.
                    callback.onLoginFinished(null, redditClient);
                }
            }
        }
    }

    /**
     * Finishes an interactive sign-in with the given OAuth data and does nothing when there is no
     * client. redditClient.me() is called directly on the calling thread. The refresh token is
     * stored under the account's full name, the shared access token is cleared, and listeners are
     * told with firstLoad true.
     */
    public void onLoginSuccess(OAuthData data) {
        if (redditClient != null) {
            redditClient.authenticate(data);
            loggedIn = true;
            String refreshToken = redditClient.getOAuthData().getRefreshToken();
            SharedPreferences.Editor editor = prefs.edit();
            account = redditClient.me();

            Map<String, String> accounts = loadTokenMap("account_refresh_token_map");
            accounts.put(account.getFullName(), refreshToken);
            saveTokenMap("account_refresh_token_map", accounts);

            setCurrentUser(account.getFullName());
            editor.remove("access_token")
                    .remove("access_token_expiry");
            editor.putBoolean("logged_in_status", loggedIn);
            editor.putString("username", getCurrentUser());
            editor.apply();
            finishAccountSwitch(true);
        }
    }

    public RedditClient getRedditClient() {
        return redditClient;
    }

    /**
     * Stored user names come in HashMap order with no fixed sequence, and the guest string is
     * always added last.
     */
    public List<String> getAccountNames() {
        List<String> accountNames = new ArrayList<>();
        accountNames.addAll(loadTokenMap("account_refresh_token_map").keySet());
        accountNames.add(context.getString(R.string.guest));
        return accountNames;
    }

    public LoggedInAccount getLoggedInAccount() {
        return account;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Whether the signed-in account has Reddit Premium; false for the guest.
     */
    public boolean isPremium() {
        return premium;
    }
}
