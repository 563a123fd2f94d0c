package loader;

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
 * The media loading of presenters.MediaPresenter for a gallery page, reported through Callback.
 */
public class MediaLoader {

    /**
     * The page that shows the media. The callbacks may come on any thread.
     */
    public interface Callback {

        void onCancelled();

        void showLoading();

        void onHideLoading();

        void showVideoError();

        void onUrlChanged(String url);

        void onImageLoaded2(String url, View view, Bitmap bitmap);

        void onNetworkError(FailReason failReason);

        void onFileReady(File file, boolean isGif);

        void onUrlReady(String url);

        void showError(ErrorClassifier.ErrorType error, boolean isGif);

        void onProgress(int done, int total);

        void onFallback(String title, String altText);

        void showTextView();

        void showNotFoundFallback();

        void onConfigurationApplied(Configuration configuration);

        ImageLoader.Priority loadPriority();
    }

    private final presenters.MediaPresenter presenter;

    public MediaLoader(final Callback callback) {
        presenter = new presenters.MediaPresenter(new presenters.MediaPresenter.MediaView() {
            @Override
            public void onLoadReset() {
                callback.onCancelled();
            }

            @Override
            public void showLoading() {
                callback.showLoading();
            }

            @Override
            public void hideLoading() {
                callback.showVideoError();
            }

            @Override
            public void onDownloadStarted(String url) {
                callback.onUrlChanged(url);
            }

            @Override
            public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
                callback.onImageLoaded2(imageUrl, view, bitmap);
            }

            @Override
            public void onImageLoadFailed(FailReason failReason) {
                callback.onNetworkError(failReason);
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
                callback.onHideLoading();
                callback.showError(errorType, isGif);
            }

            @Override
            public void onProgressUpdate(int done, int total) {
                callback.onProgress(done, total);
            }

            @Override
            public void onXkcdAltText(String title, String altText) {
                callback.onFallback(title, altText);
            }

            @Override
            public void onFinishRequested() {
                callback.onHideLoading();
                callback.showTextView();
            }

            @Override
            public void showFileNotFound() {
                callback.onHideLoading();
                callback.showNotFoundFallback();
            }

            @Override
            public void onConfigChangedReset(Configuration newConfig) {
                callback.onConfigurationApplied(newConfig);
            }

            @Override
            public app.imageloading.ImageLoader.LoadPriority getLoadPriority() {
                return app.imageloading.ImageLoader.LoadPriority.valueOf(callback.loadPriority().name());
            }
        });
    }

    public void load(String sourceUrl, String url, String fallbackUrl, String directUrl) {
        presenter.loadMedia(sourceUrl, url, fallbackUrl, directUrl);
    }

    public boolean isReady() {
        return presenter.isImageReady();
    }

    public String getUrl() {
        return presenter.resolveUrl();
    }

    public void onConfigChanged(Configuration configuration) {
        presenter.onConfigChanged(configuration);
    }

    public void cancel() {
        presenter.release();
    }

    public static void updateProgress(int done, int total, ProgressBar progressBar, TextView bytesText, TextView percentText) {
        presenters.MediaPresenter.updateProgress(done, total, progressBar, bytesText, percentText);
    }
}
