/*
 * Loads an image into an ImageView through ImageViewTracker, then reloads it through the
 * MediaCache image loader and sets the bitmap only while the view's URL tag still equals the
 * requested url, so a reused view never shows another row's image. The helper is a singleton with
 * no state of its own; load and cancel delegate to ImageViewTracker. When the first load fails
 * with a decoding error, load is called once more with the fallback URL.
 */
package app.imageloading;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.actions.MediaCache;
import app.util5.CrashLog;
import app.core.DialogUtils;
import app.util5.ErrorMessageSanitizer;
import app.post.PostPresenter;

import org.apache.commons.lang3.StringUtils;

/**
 * Tracked for the image view to make sure that we never display wrong image
 */
public class ImageLoadHelper {

    /**
     * Created lazily on the first getInstance call.
     */
    private static ImageLoadHelper instance;

    public static ImageLoadHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoadHelper();
        }
        return instance;
    }

    private ImageLoadHelper() {

    }

    public void cancel(ImageView imageView) {
        ImageViewTracker.getInstance().cancelLoad(imageView);
    }

    /**
     * Thumbnails load at high priority and everything else at preview priority; isAlbum chooses
     * how the second load is made.
     */
    public void load(final boolean isThumbnail, final ImageView imageView, final String url, final String fallbackUrl, final boolean isAlbum) {
        ImageViewTracker.getInstance().displayImage(imageView, url, isThumbnail ? ImageLoader.LoadPriority.highpriority : ImageLoader.LoadPriority.preview, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (isAlbum) {
                    // Album images load with PostPresenter's options and no view target; the
                    // listener assigns the bitmap itself.
                    MediaCache.getImageLoader().loadImage(imageUri, PostPresenter.buildImageOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri1, View view1, Bitmap loadedImage1) {
                            try {
                                // The tag check drops results for a view that was rebound to a
                                // different URL while loading.
                                Object oldUrl = imageView.getTag(ImageViewTracker.getInstance().getUrlTagKey());
                                if (oldUrl == null || !oldUrl.toString().equals(url)) {
                                    return;
                                }
                                if (url != null) {
                                    // Records the URL as a crash-log key so a later crash report
                                    // shows which image was being set.
                                    CrashLog.logKeyValue("IU " + ImageLoadHelper.class.getSimpleName(), url);
                                }
                                imageView.setImageBitmap(loadedImage1);
                            } catch (Throwable err) {
                                FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(err));
                            }
                        }

                    });
                } else {
                    // An ImageRequest sized to the view's current width and height with CROP lets
                    // the loader decode at that size without binding to the view.
                    MediaCache.getImageLoader().displayImage(imageUri, new ImageRequest(imageUri, new com.nostra13.universalimageloader.core.assist.ImageSize(imageView.getWidth(), imageView.getHeight()), com.nostra13.universalimageloader.core.assist.ViewScaleType.CROP), MediaCache.getDisplayOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri1, View view1, Bitmap loadedImage) {
                            try {
                                Object oldUrl = imageView.getTag(ImageViewTracker.getInstance().getUrlTagKey());
                                if (oldUrl == null || !oldUrl.toString().equals(url)) {
                                    return;
                                }
                                if (url != null) {
                                    CrashLog.logKeyValue("IU " + ImageLoadHelper.class.getSimpleName(), url);
                                }
                                imageView.setImageBitmap(loadedImage);
                            } catch (Throwable err) {
                                FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(err));
                            }
                        }
                    }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                        // Progress is ignored for this reload.
                        @Override
                        public void onProgressUpdate(String s, View view, int i, int i1) {

                        }
                    });
                }
            }

            @Override
            public void onLoadingFailed(final String imageUri, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                //only use fallback if its a decoding error
                if (ImageLoader.isDecodingError(failReason)) {
                    // Posted via DialogUtils.post, so the retry runs later rather than inside the
                    // failure callback.
                    DialogUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtils.isBlank(fallbackUrl)) {
                                return;
                            }
                            // Prevents looping: if url and fallbackUrl are both "a.jpg", retrying
                            // would load the same failing image again.
                            if (StringUtils.equals(url, fallbackUrl) || StringUtils.equals(imageUri, fallbackUrl)) {
                                return;
                            }
                            try {
                                Object oldUrl = imageView.getTag(ImageViewTracker.getInstance().getUrlTagKey());
                                if (oldUrl != null && oldUrl.toString().equals(url)) {
                                    // Passes a null fallback so the retry cannot fall back a
                                    // second time.
                                    load(isThumbnail, imageView, fallbackUrl, null, isAlbum);
                                }
                            } catch (Throwable err) {
                            }
                        }
                    });
                }
            }
        }, true);
    }
}
