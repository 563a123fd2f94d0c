package app.presenter;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

import app.imageloader2.ImageLoader;
import app.util5.ErrorClassifier;

/**
 * The media loading of presenters.MediaPresenter, reported to a screen through PresenterCallback.
 */
public class MediaPresenter {

    /**
     * The screen that shows the media. The callbacks may come on any thread.
     */
    public interface PresenterCallback {

        void onPreparing();

        void onLoading();

        void onReset();

        void onUrlResolved(String url);

        void onImageLoaded(String imageUri, View view, Bitmap loadedImage);

        void onLoadFailed(FailReason failReason);

        void onFileReady(File file, boolean isGif);

        void onUrlReady(String url);

        void onError(ErrorClassifier.ErrorType type, boolean isGif);

        void onProgressUpdate(int done, int total);

        void onAltTextReady(String title, String altText);

        void onFinishRequested();

        void onFileMissing();

        void onScreenChanged(Configuration config);

        ImageLoader.Priority getPriority();
    }

    private final presenters.MediaPresenter presenter;

    public MediaPresenter(final PresenterCallback callback) {
        presenter = new presenters.MediaPresenter(new presenters.MediaPresenter.MediaView() {
            @Override
            public void onLoadReset() {
                callback.onPreparing();
            }

            @Override
            public void showLoading() {
                callback.onLoading();
            }

            @Override
            public void hideLoading() {
                callback.onReset();
            }

            @Override
            public void onDownloadStarted(String url) {
                callback.onUrlResolved(url);
            }

            @Override
            public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
                callback.onImageLoaded(imageUrl, view, bitmap);
            }

            @Override
            public void onImageLoadFailed(FailReason failReason) {
                callback.onLoadFailed(failReason);
            }

            @Override
            public void onFileReady(File file, boolean isGif) {
                callback.onFileReady(file, isGif);
            }

            @Override
            public void onUrlReady(String mediaUrl) {
                callback.onUrlReady(mediaUrl);
            }

            @Override
            public void showError(ErrorClassifier.ErrorType errorType, boolean isGif) {
                callback.onError(errorType, isGif);
            }

            @Override
            public void onProgressUpdate(int done, int total) {
                callback.onProgressUpdate(done, total);
            }

            @Override
            public void onXkcdAltText(String title, String altText) {
                callback.onAltTextReady(title, altText);
            }

            @Override
            public void onFinishRequested() {
                callback.onFinishRequested();
            }

            @Override
            public void showFileNotFound() {
                callback.onFileMissing();
            }

            @Override
            public void onConfigChangedReset(Configuration newConfig) {
                callback.onScreenChanged(newConfig);
            }

            @Override
            public app.imageloading.ImageLoader.LoadPriority getLoadPriority() {
                return app.imageloading.ImageLoader.LoadPriority.valueOf(callback.getPriority().name());
            }
        });
    }

    public void load(String sourceUrl, String url, String fallbackUrl, String directUrl) {
        presenter.loadMedia(sourceUrl, url, fallbackUrl, directUrl);
    }

    public boolean isImage() {
        return presenter.isImageReady();
    }

    public String getMediaUrl() {
        return presenter.resolveUrl();
    }

    public void onConfigurationChanged(Configuration config) {
        presenter.onConfigChanged(config);
    }

    public void destroy() {
        presenter.release();
    }

    public static void showProgress(int done, int total, ProgressBar progressBar, TextView bytesText, TextView percentText) {
        presenters.MediaPresenter.updateProgress(done, total, progressBar, bytesText, percentText);
    }
}
