package app.prefetch;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.dean.jraw.models.Submission;

import org.apache.commons.lang3.StringUtils;

import app.imageloading.ImageLoader;
import app.post.PostPresenter;
import app.prefs.DataUsagePrefs;

/**
 * Loads the preview images of posts into the image cache before they are shown, when the data
 * usage settings allow it.
 */
public class MediaPrefetcher {

    public static void prefetch(Submission submission) {
        if (submission == null || !DataUsagePrefs.getInstance().isPreloadPreviewAllowed()) {
            return;
        }
        String url = PostPresenter.getPreviewImageUrl(submission);
        if (StringUtils.isBlank(url)) {
            return;
        }
        ImageLoader.load(url, new SimpleImageLoadingListener(), null, ImageLoader.LoadPriority.preload_preview);
    }
}
