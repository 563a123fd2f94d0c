/*
 * Holds static text and platform helpers for the editor, plus a wait that pauses the calling
 * thread until the editor's bridge reports it is initialized. awaitReady starts a WaitTask on
 * CommentPresenter.executor, which polls the bridge and counts down a shared latch, while the
 * caller blocks on that latch.
 */
package app.html;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.comments.CommentPresenter;

import o.o.joey.Activities.EditorActivity;

import org.apache.commons.lang3.StringUtils;

public class HtmlUtils {

    // Blocks for up to four seconds until the editor reports that it is ready.
    public static void awaitReady(EditorActivity.JsBridge target) {
        if (target == null) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        WaitTask task = new WaitTask(target, latch);
        task.executeOnExecutor(CommentPresenter.executor);
        try {
            // The timeout also releases the caller if the task never gets to run on the executor.
            latch.await(4, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }

    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String stripNewlines(String in) {
        if (in == null) {
            return in;
        }
        in = StringUtils.replace(in, "\r\n", "");
        in = StringUtils.replace(in, "\n", "");
        return in;
    }

    public static String newlinesToBr(String in) {
        if (in == null) {
            return in;
        }
        in = StringUtils.replace(in, "\n", "<br/>");
        return in;
    }

    private static class WaitTask extends AsyncTask<Void, Void, Void> {


        public WaitTask(EditorActivity.JsBridge target, CountDownLatch latch) {
            this.target = target;
            this.latch = latch;
        }

        EditorActivity.JsBridge target;
        CountDownLatch latch;

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;


            // i tracks elapsed milliseconds in 100 ms steps. Checks at 0, 100, …, 3000 give 31
            // polls, about 3.1 s, if the bridge never initializes.
            while (i <= 3000) {
                try {
                    if (target.isInitialized()) {
                        break;
                    }
                } catch (Throwable e) {
                    // A failing check ends polling the same way readiness does.
                    break;
                }


                try {
                    Thread.sleep(100);
                } catch (Throwable ignored) {

                }
                i += 100;
            }

            // Reached on every loop exit, so the caller returns before the four-second timeout.
            latch.countDown();

            return null;

        }


    }
}
