/*
 * Singleton that checks a public status page for an unresolved incident and, if one is found,
 * shows a snackbar in the current activity with the incident title and a link to the page.
 * checkStatus starts a background fetch unless one is running; the task's onPostExecute hands the
 * parsed title and link to showIncident, which stores them and calls showErrorDialog. Either
 * snackbar action sets dismissed, after which this instance skips any further check or snackbar.
 */
package app.status;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.link.LinkHandler;
import app.accounts.AppInfo;
import app.util5.AppUtils;
import app.util5.UiHelper;

import org.jsoup.Jsoup;

import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import org.jsoup.nodes.Element;

public class StatusChecker {

    private static String statusPageUrl = "https://reddit.statuspage.io";
    StatusFetchTask fetchTask;
    private static StatusChecker instance = new StatusChecker();
    Set<Object> listeners = Collections.newSetFromMap(new WeakHashMap<>());
    private String incidentTitle;
    private String incidentLink;
    /**
     * Set by either snackbar action and never reset here; once true, checkStatus, showIncident and
     * showErrorDialog all return early.
     */
    private boolean dismissed = false;
    /**
     * Written by the fetch task and read on the UI thread; it is never cleared, so after one
     * incident checkStatus stops fetching.
     */
    private boolean hasIncident;

    private StatusChecker() {
    }

    static String getStatusUrl(){
        return statusPageUrl;
    }

    public static StatusChecker getInstance() {
        return instance;
    }

    private void showIncident(String title, String incidentUrl) {
        if(dismissed){
            return;
        }
        this.incidentTitle = title;
        this.incidentLink = incidentUrl;
        showErrorDialog();
    }


    public void checkStatus() {

        if(dismissed || hasIncident){
            return;
        }
        if (MyApplication.getCurrentActivity() == null) {
            return;
        }
        // A fetch already in flight is not started again.
        if (UiHelper.isTaskRunning(fetchTask)) {
            return;
        }

        fetchTask = new StatusFetchTask();
        UiHelper.executeOnThreadPool(fetchTask);

    }

    public void showErrorDialog() {
        if (!hasIncident || dismissed) {
            return;
        }
        Activity activity = MyApplication.getCurrentActivity();
        if(activity == null){
            return;
        }
        TutorialMaster.showActionSnackbar(0L, null, AppUtils.getFormattedString(R.string.reddit_error_content, incidentTitle), AppUtils.getString2(R.string.know_more_literal), new Runnable() {
            @Override
            public void run() {
                LinkHandler.openLink(activity, getStatusUrl(), getStatusUrl(), null, true, false);
                dismissed = true;
            }
        }, AppUtils.getString2(R.string.got_it), new Runnable() {
            @Override
            public void run() {
                dismissed = true;
            }
        });
    }


    private class StatusFetchTask extends AsyncTask<Void, Void, Void> {

        private String title = null;
        private String link = null;


        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Takes only the first unresolved-incident block; the request times out after 10
                // seconds, and any failure leaves title and link null and hasIncident unchanged.
                Element latestNotice = Jsoup.connect(statusPageUrl).userAgent(AppInfo.getUserAgent()).timeout(10_000).get()
                        .select("div.unresolved-incidents > div.unresolved-incident")
                        .first();
                if (latestNotice != null && latestNotice.hasText()) {

                    hasIncident = true;
                    Element linkElement = latestNotice.select("a.actual-title")
                            .first();

                    // An incident block without the title anchor still sets hasIncident, so
                    // showIncident receives null for title and link.
                    if (linkElement != null) {
                        title = linkElement.text();
                        link = linkElement.attr("href");
                    }
                }


            } catch (Throwable t) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (hasIncident) {
                showIncident(title, link);
            }
        }
    }
}
