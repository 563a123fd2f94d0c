/*
 * Maps a throwable to an ErrorType by searching its printed stack trace, every "Caused by" section
 * included, for known exception names and HTTP status texts. It also answers whether a type counts
 * as a connection failure or may be retried, and classifyAll reduces a list of exceptions to one
 * type. Classifying a 401 or 403 marks an account refresh as pending, and some timeout and
 * retry-limit traces trigger a status check, so classify has side effects beyond its return value.
 * ErrorType holds the string resources for user-facing messages.
 */
package app.util5;

import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import app.accounts.AccountManager2;
import app.status.StatusChecker;
import o.o.joey.MyApplication;
import o.o.joey.R;

public class ErrorClassifier {

    public static boolean stackTraceContains(final Throwable throwable, final String str) {
        if (throwable != null && str != null) {
            final StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String stack = stringWriter.toString();
            // Semicolons become commas before the search, so a search string that contains ';' can
            // never match.
            stack = stack.replace(";", ",");
            return org.apache.commons.lang3.StringUtils.contains(stack, str);
        }
        return false;
    }

    public static boolean stackTraceContainsIgnoreCase(final Throwable throwable, final String str) {
        if (throwable != null && str != null) {
            final StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String stack = stringWriter.toString();
            stack = stack.replace(";", ",");
            return org.apache.commons.lang3.StringUtils.containsIgnoreCase(stack, str);
        }
        return false;
    }

    /**
     * Only the three network types give true; UNAUTHORIZED_401, NOT_FOUND_404, SEARCH_DOWN and
     * LOW_CACHE_SIZE reach the default and give false.
     */
    public static boolean isConnectionError(ErrorType errorType) {
        if (errorType == null) {
            return false;
        }
        switch (errorType) {
            case UNKNOWN_HOST_EXCEPTION:
                return true;
            case SOCKET_TIMEOUT_EXCEPTION:
                return true;
            case CONNECT_EXCEPTION:
                return true;
            case FORBIDDEN_403:
                return false;
            case BAD_REQUEST_400:
                return false;
            case SERVER_SIDE_ERROR:
                return false;
            case UNKNOWN_EXCEPTION:
                return false;
            case NO_EXCEPTION:
                return false;
            default:
                return false;
        }
    }

    public static boolean isRetryable(ErrorType errorType) {
        // A null type counts as retryable, as do the network types, SERVER_SIDE_ERROR and
        // NO_EXCEPTION; 401, 404, SEARCH_DOWN and LOW_CACHE_SIZE fall to the default false.
        if (errorType == null) {
            return true;
        }
        switch (errorType) {
            case UNKNOWN_HOST_EXCEPTION:
                return true;
            case SOCKET_TIMEOUT_EXCEPTION:
                return true;
            case CONNECT_EXCEPTION:
                return true;
            case FORBIDDEN_403:
                return false;
            case BAD_REQUEST_400:
                return false;
            case SERVER_SIDE_ERROR:
                return true;
            case UNKNOWN_EXCEPTION:
                return false;
            case NO_EXCEPTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null exception fails both tests and gives false. The first test needs a
     * NameNotFoundException whose trace names the WebView package; the second matches the phrase
     * in any exception, ignoring case.
     */
    public static boolean isWebViewMissing(final Exception e) {
        boolean webviewMissing = false;
        if ((e instanceof PackageManager.NameNotFoundException
                && stackTraceContains(e, "com.google.android.webview"))) {
            webviewMissing = true;
        } else if (stackTraceContainsIgnoreCase(e, "no webview installed")) {
            webviewMissing = true;
        }
        return webviewMissing;
    }

    public static ErrorType classify(final Throwable throwable) {
        ErrorType errorType;
        if (throwable == null) {
            errorType = ErrorType.NO_EXCEPTION;
        } else {
            final StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String stack = stringWriter.toString();

            stack = stack.replace(";", ",");


            // Checks run in this order and the first match wins: a trace holding both
            // "UnknownHostException" and "HTTP 403" becomes UNKNOWN_HOST_EXCEPTION and does not
            // set the refresh flag.
            if (stack.contains("UnknownHostException") ) {
                errorType = ErrorType.UNKNOWN_HOST_EXCEPTION;
            } else if (stack.contains("SocketTimeoutException")) {
                // A timeout while the device reports being online is treated as the server's fault
                // and triggers a status check; offline it stays a plain timeout.
                if (ConnectivityHelper.isOnline(true)) {
                    StatusChecker.getInstance().checkStatus();
                    errorType = ErrorType.SERVER_SIDE_ERROR;
                }
                else {
                    errorType = ErrorType.SOCKET_TIMEOUT_EXCEPTION;
                }
            } else if (stack.contains("ConnectException") || stack.contains("Unable to connect to")) {
                errorType = ErrorType.CONNECT_EXCEPTION;
            } else if (org.apache.commons.lang3.StringUtils.containsAny(stack, "403 Forbidden", "Status=403", "Response code: 403", "Response code error: 403",
                    "HTTP 403")){
                // Both 403 and 401 set the account refresh flag on every classification, not just
                // the first.
                errorType = ErrorType.FORBIDDEN_403;
                AccountManager2.getInstance().setRefreshPending(true);
            } else if (stack.contains("401 Unauthorized")) {
                errorType = ErrorType.UNAUTHORIZED_401;
                AccountManager2.getInstance().setRefreshPending(true);
            } else if (org.apache.commons.lang3.StringUtils.containsAny(stack, "Response code: 404", "404 Not Found", "Status=404", "HTTP 404", "ExoPlaybackException: Source error")) {
                // A playback source error is grouped with the 404 responses.
                errorType = ErrorType.NOT_FOUND_404;
            } else if (stack.contains("400 Bad Request")) {
                errorType = ErrorType.BAD_REQUEST_400;
            } else if (stack.contains("Reached retry limit")) {
                // A "Reached retry limit" trace triggers a status check and is reported as a
                // server-side error whatever the connectivity.
                StatusChecker.getInstance().checkStatus();
                errorType = ErrorType.SERVER_SIDE_ERROR;
            } else {
                errorType = ErrorType.UNKNOWN_EXCEPTION;
            }
        }
        return errorType;
    }

    /**
     * Ignore UNKNOWN_EXCEPTION if there are other exceptions recognized
     */
    public static ErrorType classifyAll(final List<Exception> exceptions) {
        // Starting from NO_EXCEPTION means a null or empty list, or one holding only nulls, yields
        // NO_EXCEPTION.
        ErrorType finalError = ErrorType.NO_EXCEPTION;
        boolean unknown = false;
        if (exceptions != null) {
            for (final Throwable throwable : exceptions) {
                final ErrorType errorType = classify(throwable);
                // Only the first recognized type is kept and later entries are never classified.
                // For example, [unknown, null, 403, timeout] gives FORBIDDEN_403, while [unknown,
                // null] gives UNKNOWN_EXCEPTION.
                if (errorType == ErrorType.UNKNOWN_EXCEPTION) {
                    unknown = true;
                    continue;
                } else if (errorType != ErrorType.NO_EXCEPTION) {
                    finalError = errorType;
                    break;
                }
            }
        }
        if (unknown && finalError == ErrorType.NO_EXCEPTION) {
            finalError = ErrorType.UNKNOWN_EXCEPTION;
        }
        return finalError;
    }

    /**
     * Each constant carries a message resource, shown through toString, and a no-retry message
     * resource. SEARCH_DOWN and LOW_CACHE_SIZE are never produced by classify.
     */
    public static enum ErrorType {
        UNKNOWN_HOST_EXCEPTION(R.string.error_no_internet, R.string.error_no_internet_no_retry),
        SOCKET_TIMEOUT_EXCEPTION(R.string.error_no_internet, R.string.error_no_internet_no_retry),
        CONNECT_EXCEPTION(R.string.error_no_internet, R.string.error_no_internet_no_retry),
        FORBIDDEN_403(R.string.error_forbidden_403, R.string.error_forbidden_403),
        UNAUTHORIZED_401(R.string.error_unauthorized_401, R.string.error_unauthorized_401),
        NOT_FOUND_404(R.string.error_not_found_404, R.string.error_not_found_404),
        BAD_REQUEST_400(R.string.error_bad_request_400, R.string.error_bad_request_400),
        SERVER_SIDE_ERROR(R.string.error_server_side, R.string.error_server_side_no_retry),
        SEARCH_DOWN(R.string.search_down, R.string.search_down_no_retry),
        LOW_CACHE_SIZE(R.string.low_cache_size, R.string.low_cache_size_retry),
        UNKNOWN_EXCEPTION(R.string.error_generic, R.string.error_generic_no_retry),
        NO_EXCEPTION(R.string.error_generic, R.string.error_generic);

        private final int messageRes;
        private final int noRetryMessageRes;
        /**
         * Enum constants are single shared objects, so a message set here is seen by every holder
         * of that constant until it is set again.
         */
        private String cachedMessage;

        private ErrorType(int messageRes, int noRetryMessageRes) {
            this.messageRes = messageRes;
            this.noRetryMessageRes = noRetryMessageRes;
        }

        public String getMessage() {
            // With no message set, the no-retry text is returned, not the text that toString
            // gives.
            if (cachedMessage == null) {
                return getNoRetryMessage();
            } else {
                return cachedMessage;
            }
        }

        public String getNoRetryMessage() {
            return MyApplication.getInstance().getApplicationContext().getString(noRetryMessageRes);
        }

        //set on a specific instance
        public void setMessage(final String s) {
            this.cachedMessage = s;
        }

        @Override
        public String toString() {
            // The string is resolved through the application context on each call, so toString
            // needs MyApplication to exist and follows the current locale; use name() for a stable
            // identifier.
            return MyApplication.getInstance().getApplicationContext().getString(messageRes);
        }
    }
}
