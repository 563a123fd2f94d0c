package presenters;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;

import app.accounts.AppInfo;
import app.filter4.LinkClassifier;
import app.imageloading.ImageLoader;
import app.media.MediaResolver;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.LinkImageTask;

/**
 * Loads what the media viewer shows. Images go through the image loader; the pages of image hosts
 * are read for their image first. Videos and GIFs are resolved by MediaResolver, which downloads
 * or streams them. Any other link is handed back to be opened in the browser.
 */
public class MediaPresenter implements MediaResolver.ResolveListener {

    /**
     * The screen that shows the media. The callbacks may come on any thread.
     */
    public interface MediaView {

        void onLoadReset();

        void showLoading();

        void hideLoading();

        void onDownloadStarted(String url);

        void onLoadComplete(String imageUrl, View view, Bitmap bitmap);

        void onImageLoadFailed(FailReason failReason);

        void onFileReady(File file, boolean isGif);

        void onUrlReady(String mediaUrl);

        void showError(ErrorType errorType, boolean isGif);

        void onProgressUpdate(int done, int total);

        void onXkcdAltText(String title, String altText);

        void onFinishRequested();

        void showFileNotFound();

        void onConfigChangedReset(Configuration newConfig);

        ImageLoader.LoadPriority getLoadPriority();
    }

    private final MediaView view;
    private MediaResolver resolver;
    private PageTask pageTask;
    private String imageUrl;
    private volatile boolean imageReady;
    private volatile boolean released;

    private final SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
            if (!released) {
                view.onImageLoadFailed(failReason);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
            if (!released) {
                view.onLoadComplete(imageUri, v, loadedImage);
            }
        }
    };

    private final ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
        @Override
        public void onProgressUpdate(String imageUri, View v, int current, int total) {
            if (!released) {
                view.onProgressUpdate(current, total);
            }
        }
    };

    public MediaPresenter(MediaView view) {
        this.view = view;
    }

    /**
     * @param sourceUrl   the link as given, handed to the resolver for videos
     * @param url         the cleaned link, which decides how the media is loaded
     * @param fallbackUrl tried by the resolver when the link fails
     * @param directUrl   the image itself, when known, loaded instead of the link
     */
    public void loadMedia(String sourceUrl, String url, String fallbackUrl, String directUrl) {
        cancel();
        released = false;
        imageReady = false;
        imageUrl = null;
        view.onLoadReset();
        view.hideLoading();
        view.showLoading();

        LinkClassifier.LinkType type = LinkClassifier.classify(url);
        switch (type) {
            case IMAGE:
                loadImage(StringUtils.isBlank(directUrl) ? url : directUrl);
                break;
            case IMGUR_LINK:
            case DEVIANTART:
            case OEMBED_IMAGE:
            case XKCD:
                pageTask = new PageTask(url, type == LinkClassifier.LinkType.XKCD);
                pageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case GIF:
            case RGIF:
            case GIPHY:
            case STREAMABLE:
            case REDDIT_MP4:
            case REDDIT_V:
            case VID_ME:
            case OG_VIDEO:
            case M3U8:
            case MPD:
                resolver = new MediaResolver(StringUtils.isBlank(sourceUrl) ? url : sourceUrl, fallbackUrl, this, false);
                resolver.startTask();
                break;
            default:
                view.onFinishRequested();
                break;
        }
    }

    private void loadImage(String url) {
        if (released) {
            return;
        }
        imageUrl = url;
        imageReady = true;
        view.onDownloadStarted(url);
        ImageLoader.load(url, imageListener, progressListener, view.getLoadPriority());
    }

    /**
     * True once the media turned out to be an image.
     */
    public boolean isImageReady() {
        return imageReady;
    }

    /**
     * The media that is shown: the image, or the address the video or GIF was resolved to; null
     * before either has been found.
     */
    public String resolveUrl() {
        return imageUrl != null || resolver == null ? imageUrl : resolver.getLastUrl();
    }

    public void onConfigChanged(Configuration newConfig) {
        if (imageReady) {
            view.onConfigChangedReset(newConfig);
        }
    }

    /**
     * Stops the loading; no callback reaches the view afterwards.
     */
    public void release() {
        released = true;
        cancel();
    }

    private void cancel() {
        if (resolver != null) {
            resolver.removeListener(this);
            resolver.cancelTask();
            resolver = null;
        }
        if (pageTask != null) {
            pageTask.cancel(true);
            pageTask = null;
        }
        if (imageUrl != null) {
            ImageLoader.removeListeners(imageUrl, imageListener, progressListener);
        }
    }

    /**
     * Shows how much of a download is done: the percentage on the bar, the sizes and the
     * percentage as text. An unknown total leaves the bar indeterminate.
     */
    public static void updateProgress(int done, int total, ProgressBar progressBar, TextView bytesText, TextView percentText) {
        if (total <= 0) {
            progressBar.setIndeterminate(true);
            return;
        }
        int percent = (int) Math.min(100L, done * 100L / total);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        if (bytesText != null) {
            bytesText.setText(Formatter.formatShortFileSize(bytesText.getContext(), done) + " / "
                    + Formatter.formatShortFileSize(bytesText.getContext(), total));
        }
        if (percentText != null) {
            percentText.setText(percent + "%");
        }
    }

    @Override
    public void onError(ErrorType error, boolean isGif) {
        if (!released) {
            view.showError(error, isGif);
        }
    }

    @Override
    public void onUrlReady(String url) {
        if (!released) {
            view.onUrlReady(url);
        }
    }

    @Override
    public void onFileReady(File video, boolean isGif) {
        if (!released) {
            view.onFileReady(video, isGif);
        }
    }

    @Override
    public void onProgress(int copiedBytes, int totalBytes) {
        if (!released) {
            view.onProgressUpdate(copiedBytes, totalBytes);
        }
    }

    /**
     * Reads the page of an image host for the image it shows; for a comic also its title and the
     * text shown on hover.
     */
    private class PageTask extends AsyncTask<Void, Void, Void> {

        private final String pageUrl;
        private final boolean comic;
        private String foundImage;
        private String title;
        private String altText;
        private ErrorType error;

        PageTask(String pageUrl, boolean comic) {
            this.pageUrl = pageUrl;
            this.comic = comic;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Document doc = Jsoup.connect(pageUrl).userAgent(AppInfo.getUserAgent()).timeout(10000).get();
                if (comic) {
                    Element image = doc.select("#comic img").first();
                    if (image != null) {
                        foundImage = image.absUrl("src");
                        title = image.attr("alt");
                        altText = image.attr("title");
                    }
                }
                if (StringUtils.isBlank(foundImage)) {
                    foundImage = LinkImageTask.getOgImage(doc);
                }
            } catch (Throwable e) {
                error = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (released || isCancelled()) {
                return;
            }
            if (error != null) {
                view.showError(error, false);
            } else if (StringUtils.isBlank(foundImage)) {
                view.showFileNotFound();
            } else {
                if (!StringUtils.isBlank(altText)) {
                    view.onXkcdAltText(title, altText);
                }
                loadImage(foundImage);
            }
        }
    }
}
