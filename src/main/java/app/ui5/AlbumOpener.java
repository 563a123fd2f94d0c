/*
 * Opens an album link either directly or after resolving it to a single media URL. open only picks
 * a browser path from a preference. launch runs AlbumLoadTask on the thread pool: the task shows a
 * cancellable progress dialog, fetches the page and reads a media URL from its meta tags. It then
 * opens that URL, or falls back to opening the page in the browser. The listener lets the caller
 * stop the result from being used and learn when the work ended, and publishedDates keeps the
 * latest outcome per page URL across all tasks.
 */
package app.ui5;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.AbstractCollection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.link.LinkHandler;
import app.accounts.AppInfo;
import app.prefs.LinkPrefs;
import app.util5.AppUtils;
import app.util5.LinkImageTask;
import app.util5.UiHelper;

import org.jsoup.Jsoup;

import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

public class AlbumOpener {
    /**
     * Shared by every task and written in onPostExecute. For each album URL it holds either the
     * resolved media URL or a fixed marker when nothing was found, and later writes replace
     * earlier ones.
     */
    private static Map<String, String> publishedDates = new ConcurrentHashMap<>();

    public static void open(String url, Context context) {
        // A null or empty URL is ignored, and no browser is opened.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        boolean openExternally = LinkPrefs.getInstance().isImgurAlbumOpenExternally();
        if (openExternally) {
            LinkHandler.openHtmlLink(url, context);
        } else {
            LinkHandler.openInPreferredBrowser(context, url, true, null);
        }
    }

    public static void launch(String url, Context context, AlbumOpenListener listener) {
        AlbumLoadTask task = new AlbumLoadTask(url, context, listener);
        UiHelper.executeOnThreadPool(task);
    }

    public interface AlbumOpenListener {
        boolean isActive();

        void onFinished();
    }

    private static class AlbumLoadTask extends AsyncTask<Void, Void, Void> {
        String url;
        /**
         * Set in the background step to the media URL returned by extractDate, not to a date. It
         * stays null when the fetch fails or nothing is found.
         */
        String publishDate;
        Context context;
        AlbumOpenListener listener;
        private MaterialDialog dialog;

        public AlbumLoadTask(String url, Context context, AlbumOpenListener listener) {
            this.url = url;
            this.context = context;
            this.listener = listener;
        }

        /**
         * Takes the first meta tag with itemprop contentURL, falling back to embedURL, and returns
         * its content attribute. Returns an empty string when the document is null or neither tag
         * exists.
         */
        public static String extractContentUrl(org.jsoup.nodes.Document jsoupDocument) {
            if (jsoupDocument == null) {
                return "";
            }
            org.jsoup.nodes.Element element = jsoupDocument.select("meta[itemprop=contentURL]").first();
            if (element == null) {
                element = jsoupDocument.select("meta[itemprop=embedURL]").first();
            }
            String url;
            if (element != null) {
                url = element.attr("content");
            } else {
                url = "";
            }
            return url;
        }

        private String extractDate(org.jsoup.nodes.Document jsoupDocument) {
            if (jsoupDocument == null) return null;

            // A media URL is only looked for when exactly one datePublished meta tag exists. Zero
            // or several tags give null, which makes onPostExecute open the page itself.
            AbstractCollection<org.jsoup.nodes.Element> elements = jsoupDocument.select("meta[itemprop=datePublished]");
            if (elements != null) {
                if (elements.size() == 1) {
                    String url = extractContentUrl(jsoupDocument);
                    if (!StringUtils.isEmpty(url)) {
                        return url;
                    } else {
                        // With no contentURL or embedURL tag, the result is whatever
                        // LinkImageTask.getOgImage gives for the page.
                        url = LinkImageTask.getOgImage(jsoupDocument);
                        return url;
                    }
                }
            }
            return null;
        }


        @Override
        protected Void doInBackground(Void... params) {
            // load the page and take the media url from its meta tags
            try {
                // Runs on a worker thread with a 10 second timeout. Any failure, including a
                // timeout, is swallowed and leaves publishDate null, so the page is opened in the
                // browser instead.
                org.jsoup.nodes.Document doc2 = Jsoup.connect(url)
                        .userAgent(AppInfo.getUserAgent())
                        .timeout(10000)
                        .get();
                String img = extractDate(doc2);
                publishDate = img;
            } catch (Throwable e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed first so that it closes on every path, including the early
            // returns below.
            UiHelper.dismissDialog(dialog);

            if (isCancelled()) {
                return;
            }
            // A listener that reports itself inactive stops anything from being opened, and
            // onFinished is then not called either.
            if (listener != null && !listener.isActive()) {
                return;
            }
            // Null or empty means resolution failed, so the original page opens in the preferred
            // browser, with false where open passes true.
            if (StringUtils.isEmpty(publishDate)) {
                publishedDates.put(url, "343249");
                LinkHandler.openInPreferredBrowser(context, url, false, null);
            } else {
                publishedDates.put(url, publishDate);
                LinkHandler.openLink(context, publishDate, null, null, false, null);
            }

            if (listener != null) {
                listener.onFinished();
            }
        }

        /**
         * When the task is cancelled, for instance by dismissing the dialog, onPostExecute does
         * not run. The dialog is therefore closed here, and the listener still gets onFinished.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            UiHelper.dismissDialog(dialog);

            if (listener != null) {
                listener.onFinished();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = AppUtils.createStyledDialogBuilder(context)
                    .content(R.string.opening_album)
                    .progress(true, 100)
                    .show();

            // Dismissing the dialog by any means cancels the task, which routes the end of the
            // work through onCancelled.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    UiHelper.cancelTask(AlbumLoadTask.this);
                }
            });
        }
    }
}
