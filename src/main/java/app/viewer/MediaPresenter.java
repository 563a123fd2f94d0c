package app.viewer;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

import app.imageloading.ImageLoader;
import app.util5.ErrorClassifier;

/**
 * The media loading of presenters.MediaPresenter, reported through MediaView; used to load media
 * ahead of showing it.
 */
public class MediaPresenter {

    /**
     * Hears how a load goes. onImageLoaded, onFileLoaded, onResult, onLoadError, onComplete,
     * onCancelled and onFinished each end a load. The callbacks may come on any thread.
     */
    public interface MediaView {

        void onShow();

        void onHide();

        void onInfo(String url);

        void onImageLoaded(String url, View view, Bitmap bitmap);

        void onResult(FailReason failReason);

        void onFileLoaded(File file, boolean gif);

        void onComplete();

        void onLoadError(ErrorClassifier.ErrorType errorType, boolean gif);

        void onProgress(int done, int total);

        void onDownloadRequested(String title, String altText);

        void onCancelled();

        void onFinished();

        void onLoadFailed(String url);

        void onConfigurationChanged(Configuration newConfiguration);

        ImageLoader.LoadPriority getPriority();
    }

    private final presenters.MediaPresenter presenter;

    public MediaPresenter(final MediaView callback) {
        presenter = new presenters.MediaPresenter(new presenters.MediaPresenter.MediaView() {
            @Override
            public void onLoadReset() {
            }

            @Override
            public void showLoading() {
                callback.onShow();
            }

            @Override
            public void hideLoading() {
                callback.onHide();
            }

            @Override
            public void onDownloadStarted(String url) {
                callback.onInfo(url);
            }

            @Override
            public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
                callback.onImageLoaded(imageUrl, view, bitmap);
            }

            @Override
            public void onImageLoadFailed(FailReason failReason) {
                callback.onResult(failReason);
            }

            @Override
            public void onFileReady(File file, boolean isGif) {
                callback.onFileLoaded(file, isGif);
            }

            @Override
            public void onUrlReady(String mediaUrl) {
                callback.onComplete();
            }

            @Override
            public void showError(ErrorClassifier.ErrorType errorType, boolean isGif) {
                callback.onLoadError(errorType, isGif);
            }

            @Override
            public void onProgressUpdate(int done, int total) {
                callback.onProgress(done, total);
            }

            @Override
            public void onXkcdAltText(String title, String altText) {
                callback.onDownloadRequested(title, altText);
            }

            @Override
            public void onFinishRequested() {
                callback.onCancelled();
            }

            @Override
            public void showFileNotFound() {
                callback.onLoadFailed(null);
                callback.onFinished();
            }

            @Override
            public void onConfigChangedReset(Configuration newConfig) {
                callback.onConfigurationChanged(newConfig);
            }

            @Override
            public ImageLoader.LoadPriority getLoadPriority() {
                return callback.getPriority();
            }
        });
    }

    /**
     * Stops an earlier load, so the next one starts afresh.
     */
    public void prepare() {
        presenter.release();
    }

    public void load(String sourceUrl, String url, String fallbackUrl, String directUrl) {
        presenter.loadMedia(sourceUrl, url, fallbackUrl, directUrl);
    }
}
