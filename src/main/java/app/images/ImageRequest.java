package app.images;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

import app.imageloader2.ImageLoader;
import app.util5.ErrorClassifier;

/**
 * The media loading of presenters.MediaPresenter, reported through Listener; used to load media
 * ahead of showing it.
 */
public class ImageRequest {

    /**
     * Hears how a load goes. onLoaded, onError, onFile, onFailed, onDone, onFinish and onCancel
     * each end a load. The callbacks may come on any thread.
     */
    public interface Listener {

        void onResume();

        void onPause();

        void onStart(String url);

        void onLoaded(String url, View view, Bitmap bitmap);

        void onFailed(FailReason reason);

        void onFile(File file, boolean isGif);

        void onUrl(String url);

        void onDone();

        void onError(ErrorClassifier.ErrorType reason, boolean isGif);

        void onProgress(int current, int total);

        void onMissing(String title, String altText);

        void onCancel();

        void onFinish();

        void onConfigChanged(Configuration newConfig);

        ImageLoader.Priority getPriority();
    }

    private final presenters.MediaPresenter presenter;

    public ImageRequest(final Listener listener) {
        presenter = new presenters.MediaPresenter(new presenters.MediaPresenter.MediaView() {
            @Override
            public void onLoadReset() {
            }

            @Override
            public void showLoading() {
                listener.onResume();
            }

            @Override
            public void hideLoading() {
                listener.onPause();
            }

            @Override
            public void onDownloadStarted(String url) {
                listener.onStart(url);
            }

            @Override
            public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
                listener.onLoaded(imageUrl, view, bitmap);
            }

            @Override
            public void onImageLoadFailed(FailReason failReason) {
                listener.onFailed(failReason);
            }

            @Override
            public void onFileReady(File file, boolean isGif) {
                listener.onFile(file, isGif);
            }

            @Override
            public void onUrlReady(String mediaUrl) {
                listener.onUrl(mediaUrl);
                listener.onDone();
            }

            @Override
            public void showError(ErrorClassifier.ErrorType errorType, boolean isGif) {
                listener.onError(errorType, isGif);
            }

            @Override
            public void onProgressUpdate(int done, int total) {
                listener.onProgress(done, total);
            }

            @Override
            public void onXkcdAltText(String title, String altText) {
                listener.onMissing(title, altText);
            }

            @Override
            public void onFinishRequested() {
                listener.onCancel();
            }

            @Override
            public void showFileNotFound() {
                listener.onFinish();
            }

            @Override
            public void onConfigChangedReset(Configuration newConfig) {
                listener.onConfigChanged(newConfig);
            }

            @Override
            public app.imageloading.ImageLoader.LoadPriority getLoadPriority() {
                return app.imageloading.ImageLoader.LoadPriority.valueOf(listener.getPriority().name());
            }
        });
    }

    /**
     * Stops an earlier load, so the next one starts afresh.
     */
    public void reset() {
        presenter.release();
    }

    public void load(String sourceUrl, String url, String fallbackUrl, String directUrl) {
        presenter.loadMedia(sourceUrl, url, fallbackUrl, directUrl);
    }
}
