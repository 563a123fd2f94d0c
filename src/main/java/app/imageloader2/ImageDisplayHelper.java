/*
 * Shows an image in an ImageView in two stages: ViewImageLoader loads url first, and when that
 * load completes the image is fetched again through app.gesture.ImageLoader. The second result is
 * placed into the view only if the view's tag still equals url. The force flag chooses how the
 * second fetch runs: a plain loadImage with PostPresenter.buildImageOptions, or a displayImage
 * aimed at an ImageLoadRequest cut to the view's size. Throwables raised while applying the second
 * result are caught and recorded to Crashlytics.
 */
package app.imageloader2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.post.PostPresenter;
import app.util5.CrashLog;
import app.util5.ErrorMessageSanitizer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ImageDisplayHelper {
    /**
     * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
     * obtain one.
     */
    private static ImageDisplayHelper instance;

    private ImageDisplayHelper() {
    }

    public static ImageDisplayHelper getInstance() {
        if (instance == null) {
            instance = new ImageDisplayHelper();
        }
        return instance;
    }

    public void cancelDisplay(ImageView imageView) {
        ViewImageLoader.getInstance().cancelDisplay(imageView);
    }

    /**
     * highResComments maps to Priority.highpriority when true and Priority.preview when false for
     * the first load. The second stage starts from imageUri, the URI the first load reports, but
     * its result is checked against url, the value passed in here.
     */
    public void displayImage(boolean highResComments, final ImageView imageView, final String url, final boolean force) {
        ViewImageLoader.getInstance().displayImage(imageView, url, highResComments ? ImageLoader.Priority.highpriority : ImageLoader.Priority.preview, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (force) {
                    // Force path: the bitmap is fetched with no view target, so it reaches
                    // imageView only through the setImageBitmap call in this callback.
                    app.gesture.ImageLoader.getLoader().loadImage(imageUri, PostPresenter.buildImageOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri2, View view2, Bitmap loadedImage2) {
                            try {
                                // The view may have been rebound to another URL while the second
                                // load ran. The tag check keeps a stale bitmap off it, and a null
                                // url never matches.
                                Object tag = imageView.getTag(ViewImageLoader.getInstance().getTagKey());
                                if (tag != null && tag.toString().equals(url)) {
                                    if (url != null) {
                                        CrashLog.logKeyValue("IU " + ImageDisplayHelper.class.getSimpleName(), url);
                                    }
                                    imageView.setImageBitmap(loadedImage2);
                                }
                            } catch (Throwable th) {
                                FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(th));
                            }
                        }
                    });
                } else {
                    // Non-force path: the target is an ImageLoadRequest sized from
                    // imageView.getWidth() and getHeight() as they are when the first load
                    // finishes, not when displayImage was called, and scaled with CROP. Because
                    // ImageLoadRequest returns its own hashCode as its id, each request gets an id
                    // of its own even when the URI repeats.
                    app.gesture.ImageLoader.getLoader().displayImage(imageUri, new ImageLoadRequest(imageUri, new com.nostra13.universalimageloader.core.assist.ImageSize(imageView.getWidth(), imageView.getHeight()), com.nostra13.universalimageloader.core.assist.ViewScaleType.CROP), app.gesture.ImageLoader.getDisplayOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri2, View view2, Bitmap loadedImage2) {
                            try {
                                // Same tag guard as in the force branch, since this load can also
                                // finish after the view was rebound to another URL.
                                Object tag = imageView.getTag(ViewImageLoader.getInstance().getTagKey());
                                if (tag != null && tag.toString().equals(url)) {
                                    if (url != null) {
                                        CrashLog.logKeyValue("IU " + ImageDisplayHelper.class.getSimpleName(), url);
                                    }
                                    imageView.setImageBitmap(loadedImage2);
                                }
                            } catch (Throwable th) {
                                FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(th));
                            }
                        }
                    }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri2, View view2, int current, int total) {
                        }
                    });
                }
            }
        }, true);
    }
}
