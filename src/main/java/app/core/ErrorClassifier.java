/*
 * Turns a throwable into an ErrorType by searching its printed stack trace for marker text, and
 * answers yes/no questions about a type. classify renders the trace, which also includes any
 * causes, replaces semicolons with commas and tests the markers in a fixed order, so the first
 * match wins. Some branches have side effects: certain timeouts and "Reached retry limit" call
 * ResumeActionDispatcher.resume, and 401/403 mark the account for refresh. classifyAll folds a
 * list of exceptions into one type. Each ErrorType constant resolves its two string resources
 * through the application context.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import o.o.joey.MyApplication;
import o.o.joey.R;

import app.accounts.AccountManager2;
import dispatch.ResumeActionDispatcher;
import org.apache.commons.lang3.StringUtils;

public class ErrorClassifier
{
    /**
     * Both the trace and the needle are case-sensitive here, and semicolons in the trace become
     * commas, so a needle containing ";" never matches; a null throwable or needle gives false.
     */
    public static boolean stackTraceContains(Throwable throwable, String s){
        if (throwable != null && s != null){
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String stacktrace = stringWriter.toString().replace(";", ",");

            return StringUtils.contains(stacktrace, s);
        }
        return false;
    }

    public static boolean stackTraceContainsIgnoreCase(Throwable throwable, String s){
        if (throwable != null && s != null){
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String stacktrace = stringWriter.toString().replace(";", ",");
            return StringUtils.containsIgnoreCase(stacktrace, s);
        }
        return false;
    }


    /**
     * Only the three connection-level types count as network errors; null gives false, whereas
     * isNoRetry treats null as true.
     */
    public static boolean isNetworkError(ErrorType errorType){
        if (errorType == null){
            return false;
        }

        switch (errorType){
            case SOCKET_TIMEOUT_EXCEPTION:
            case CONNECT_EXCEPTION:
            case UNKNOWN_HOST_EXCEPTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * Null counts as no-retry. Network types, SERVER_SIDE_ERROR and NO_EXCEPTION return true; the
     * HTTP status types, UNKNOWN_EXCEPTION, SEARCH_DOWN and LOW_CACHE_SIZE return false.
     */
    public static boolean isNoRetry(ErrorType errorType){
        if (errorType == null){
            return true;
        }

        switch (errorType){
            case SOCKET_TIMEOUT_EXCEPTION:
            case CONNECT_EXCEPTION:
            case UNKNOWN_HOST_EXCEPTION:
            case SERVER_SIDE_ERROR:
            case NO_EXCEPTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * The package-name check applies only to NameNotFoundException, while the "no webview
     * installed" text matches any exception regardless of case; a null e gives false because both
     * helpers reject null.
     */
    public static boolean isWebViewMissing(Exception e){
        return (e instanceof PackageManager.NameNotFoundException
                && stackTraceContains(e, "com.google.android.webview"))
                || stackTraceContainsIgnoreCase(e, "no webview installed");
    }

    /**
     * A null throwable yields NO_EXCEPTION, and an unmatched one yields UNKNOWN_EXCEPTION. Because
     * the tests are ordered, a trace with both "UnknownHostException" and "401 Unauthorized" is
     * classified as UNKNOWN_HOST_EXCEPTION, and the 401 refresh flag is not set.
     */
    public static ErrorType classify(Throwable e){

        ErrorType errorType = ErrorType.NO_EXCEPTION;

        if (e != null)
        {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            String stacktrace = stringWriter.toString().replace(";", ",");

            if (stacktrace.contains("UnknownHostException"))
                errorType = ErrorType.UNKNOWN_HOST_EXCEPTION;
            else if (stacktrace.contains("SocketTimeoutException"))
            {
                // A timeout while the network reports as available is treated as server-side and
                // triggers resume. With no network, it stays SOCKET_TIMEOUT_EXCEPTION, which
                // isNetworkError reports as a network error.
                if (NetworkUtils.isNetworkAvailable(true))
                {
                    ResumeActionDispatcher.getInstance().resume();
                    errorType = ErrorType.SERVER_SIDE_ERROR;
                }
                else
                    errorType = ErrorType.SOCKET_TIMEOUT_EXCEPTION;
            }
            else if (stacktrace.contains("ConnectException")
                    || stacktrace.contains("Unable to connect to"))
                errorType = ErrorType.CONNECT_EXCEPTION;
            else if (ArrayUtils.containsAny(stacktrace, "403 Forbidden", "Status=403", "Response code: 403", "Response code error: 403", "HTTP 403"))
            {
                errorType = ErrorType.FORBIDDEN_403;
                // Runs on every 403 or 401 that is classified, so each call to classify can set
                // the refresh flag again.
                AccountManager2.getInstance().setRefreshPending(true);
            }
            else if (stacktrace.contains("401 Unauthorized"))
            {
                errorType = ErrorType.UNAUTHORIZED_401;
                AccountManager2.getInstance().setRefreshPending(true);
            }
            else if (ArrayUtils.containsAny(stacktrace, "Response code: 404", "404 Not Found", "Status=404", "HTTP 404", "ExoPlaybackException: Source error"))
            {
                errorType = ErrorType.NOT_FOUND_404;
            }
            else if (stacktrace.contains("400 Bad Request"))
            {
                errorType = ErrorType.BAD_REQUEST_400;
            }
            else if (stacktrace.contains("Reached retry limit"))
            {
                ResumeActionDispatcher.getInstance().resume();
                errorType = ErrorType.SERVER_SIDE_ERROR;
            }
            else
                errorType = ErrorType.UNKNOWN_EXCEPTION;
        }

        return errorType;
    }

    /**
     * Each exception is classified in turn, and the first type other than UNKNOWN_EXCEPTION or
     * NO_EXCEPTION is returned at once. Later exceptions are then neither classified nor able to
     * trigger side effects. Example: [unknown, 403, 404] returns FORBIDDEN_403 after two classify
     * calls. A null or empty list gives NO_EXCEPTION, and a list of only unknown or null entries
     * gives UNKNOWN_EXCEPTION only if at least one was unknown.
     */
    public static ErrorType classifyAll(List<Exception> ex){
        boolean hasUnknown = false;

        if (ex != null){
            for (Throwable e: ex){
                ErrorType errorType = classify(e);

                if (errorType == ErrorType.UNKNOWN_EXCEPTION)
                    hasUnknown = true;
                else if (errorType != ErrorType.NO_EXCEPTION)
                    return errorType;
            }
        }

        return hasUnknown ? ErrorType.UNKNOWN_EXCEPTION : ErrorType.NO_EXCEPTION;
    }

    /**
     * The first id is the title shown by toString; the second is the text returned by
     * getDefaultText.
     */
    public enum ErrorType {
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

        private final int titleRes;
        private final int noRetryRes;
        /**
         * Enum constants are single instances, so text set here is seen by every user of that
         * constant until setText(null) restores the default.
         */
        private String overrideText;

        ErrorType(int titleStringId, int noRetryStringId){
            this.titleRes = titleStringId;
            this.noRetryRes = noRetryStringId;
        }

        /**
         * Returns the text set through setText, or the default text if none was set.
         */
        public String getText(){
            return overrideText == null ? getDefaultText(): overrideText;
        }

        /**
         * Resolves noRetryRes, not titleRes. For the network types, the default text is therefore
         * the no-retry variant. This requires the MyApplication instance to exist.
         */
        public String getDefaultText(){
            Context appContext = MyApplication.getInstance().getApplicationContext();
            return appContext.getString(noRetryRes);
        }

        public void setText(String text){
            overrideText = text;
        }

        @Override
        public String toString(){
            Context appContext = MyApplication.getInstance().getApplicationContext();
            return appContext.getString(titleRes);
        }
    }

}
