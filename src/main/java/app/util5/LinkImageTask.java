/*
 * Finds a preview image for a web page and shows it in an ImageView. onPreExecute looks up the
 * page url in the "ScheduleImages" preferences and, on a hit, shows the stored image and cancels
 * the task; otherwise doInBackground fetches the page with jsoup and picks an image through
 * getArticleImage. onPostExecute drops retryable errors, stores the result with the fetch time,
 * and loads it through Universal Image Loader. The view's tag is set to the image url being loaded
 * and checked when the bitmap arrives.
 */
package app.util5;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Element;

import images.ImageFinder;
import org.apache.commons.lang3.StringUtils;

public class LinkImageTask extends AsyncTask<Void, Void, String> {
    ImageView imageView;
    String url;
    Date fetchDate;

    /**
     * Set only when doInBackground throws; null means the page was fetched and parsed.
     */
    ErrorClassifier.ErrorType error;

    public LinkImageTask(final ImageView imageView, final String url, final Date fetchDate) {
        this.imageView = imageView;
        this.url = url;
        this.fetchDate = fetchDate;
    }

    /**
     * Returns the href of the first link rel=image_src, or "" when the document is null or has
     * none.
     */
    public static String getLinkImage(final Document doc) {
        if (doc == null) return "";
        Element el = doc.select("link[rel=image_src]").first();
        if (el != null) return el.attr("href");
        return "";
    }

    public static String getOgImage(final Document doc) {
        if (doc == null) return "";
        // The property attribute is tried first and the name attribute only as a fallback.
        Element el = doc.select("meta[property=og:image]").first();
        if (el == null) {
            el = doc.select("meta[name=og:image]").first();
        }
        if (el != null) return el.attr("content");
        return "";
    }

    public static String getOgImageUrl(final Document doc) {
        if (doc == null) return "";
        Element el = doc.select("meta[property=og:image:url]").first();
        if (el == null) {
            el = doc.select("meta[name=og:image:url]").first();
        }
        if (el != null) return el.attr("content");
        return "";
    }

    public static String getOgVideo(final Document doc) {
        if (doc == null) return "";
        // Tried in order: property og:video, property og:video:secure_url, then name og:video.
        Element el = doc.select("meta[property=og:video]").first();

        if (el == null)
            el = doc.select("meta[property=og:video:secure_url]").first();

        if (el == null)
            el = doc.select("meta[name=og:video]").first();

        if (el != null) return el.attr("content");

        return "";
    }

    /**
     * Sources are tried in order, and the first that is not blank wins: og:image,
     * og:image:url, link image_src, the Wikipedia image (only when url contains "wikipedia"), then
     * ImageFinder.
     */
    public static String getArticleImage(final Document doc, final String url) {
        String image = getOgImage(doc);
        if (StringUtils.isBlank(image) == false) return image;

        String ogImageUrl = getOgImageUrl(doc);
        if (StringUtils.isBlank(ogImageUrl) == false) return ogImageUrl;

        image = getLinkImage(doc);
        if (StringUtils.isBlank(image) == false) return image;

        if (StringUtils.containsIgnoreCase(url, "wikipedia")) {
            image = getWikipediaImage(doc);
            if (StringUtils.isBlank(image) == false) return image;
        }

        if (StringUtils.isBlank(image) == false) return image;

        // Whatever ImageFinder returns is passed back unchecked, so the result may still be blank.
        image = ImageFinder.findImage(doc);

        return image;
    }

    public static String getTwitterImage(final Document doc) {
        if (doc == null) return "";
        // jsoup's Elements.attr gives the first matching tag's content, or "" when no tag matches.
        return doc.select("head meta[name=twitter:image]").attr("content");
    }

    private static String getWikipediaImage(final Document doc) {
        if (doc == null) return "";
        Element image = null;
        // When an infobox table exists only it is searched, so an image elsewhere on the page is
        // not used.
        Element infoBox = doc.select("table[class~=.*infobox.*]").first();
        if (infoBox != null) {
            image = infoBox.select("a[class=image]").first();
        } else {
            image = doc.select("a[class=image]").first();
        }

        if (image != null) {
            image = image.getElementsByTag("img").first();
        }

        // absUrl resolves src against the page's base URI, so a relative "//host/x.jpg" becomes
        // absolute.
        if (image != null)
            return image.absUrl("src");

        return "";
    }

    private void saveImageUrl(final Context context, final String imageUrl) {
        // Save the image url
        SharedPreferences settings = context.getSharedPreferences("ScheduleImages", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(url, imageUrl);
        editor.apply();
        // Also save the date the entry was fetched.
        SharedPreferences settingsHelper = context.getSharedPreferences("ScheduleImagesHelper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorHelper = settingsHelper.edit();
        editorHelper.putString(url, Long.toString(fetchDate.getTime()));
        editorHelper.apply();

        // We don't want to store too much cache.
        if (settings.getAll().size() > 50) {
            Long timeL;

            // Remove entries fetched before now.
            for (Map.Entry<String, ?> entry : settingsHelper.getAll().entrySet()) {
                String time = entry.getValue().toString();

                try {
                    // An unparsable time counts as 0, which is before now, so that entry is
                    // removed.
                    timeL = Long.parseLong(time);
                } catch (NumberFormatException exception) {
                    timeL = Long.valueOf(0L);
                }

                Date cmp;
                Date time_;
                time_ = new Date(timeL);
                cmp = new Date();

                // A helper entry survives only if its fetch time is later than the current moment.
                if (time_.before(cmp)) editorHelper.remove(entry.getKey());
            }
            editorHelper.apply();

            // Find existing entries in ScheduleImages that are not in ScheduleImagesHelper and delete them.
            // So basically delete old entries.
            for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
                if (settingsHelper.contains(entry.getKey()) == false) editor.remove(entry.getKey());
            }
            editor.apply();
        }
    }

    void showImage(final Context context, final String url, final ImageView imageView) {
        // Urls that fail Patterns.WEB_URL, including the "" from a failed lookup, are neither
        // tagged nor loaded.
        if (Patterns.WEB_URL.matcher(url).matches() == false) return;

        imageView.setTag(url);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageView.getTag() != null && imageView.getTag().toString() == url) { // To verify that the same tag is present
                    if (url != null) {
                        CrashLog.logKeyValue("IU " + LinkImageTask.class.getSimpleName(), url);
                    }
                    imageView.setImageBitmap(loadedImage);
                }

            }

        });
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String image = "";
            // Sends a browser-like user agent and referrer and follows redirects; get blocks,
            // which is why this runs on the background thread.
            Document doc = org.jsoup.Jsoup.connect(url).userAgent("Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:48.0) Gecko/20100101 Firefox/48.0").referrer("http://www.google.com").followRedirects(true).get();
            image = getArticleImage(doc, url);
            return image;
        } catch (final Throwable e) {
            error = ErrorClassifier.classify(e);
        }
        return "";
    }

    @Override
    protected void onPostExecute(String image) {
        // Retryable errors store and show nothing; other errors fall through and store "" for the
        // url, so later tasks for it find that entry in onPreExecute and skip the fetch.
        if (this.error != null && ErrorClassifier.isRetryable(this.error)) {
            return;
        }
        if (imageView == null) return;
        Context context = imageView.getContext();
        if (context == null) return;

        saveImageUrl(context, image);
        showImage(context, image, imageView);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        if (imageView == null) {
            cancel(false);
            return;
        }
        // Clearing the tag makes a bitmap still loading for an earlier url fail the tag check in
        // showImage.
        imageView.setTag(null);
        Context context = imageView.getContext();
        if (context == null || StringUtils.isBlank(url)) {
            cancel(false);
            return;
        }
        // First we try to get the url from cache.
        SharedPreferences settings = context.getSharedPreferences("ScheduleImages", Context.MODE_PRIVATE);
        // A hit shows the stored url, blank or not; cancelling before doInBackground starts means
        // it never runs and onPostExecute is skipped.
        for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
            if (entry.getKey().equals(this.url)) {
                // Found in cache: show it and skip the download.
                showImage(context, entry.getValue().toString(), imageView);
                cancel(false);
                return;
            }
        }
    }
}
