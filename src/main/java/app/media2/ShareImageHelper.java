/*
 * Helpers that turn views into bitmaps, drawables and shareable PNG files, plus GIF pause and
 * resume, media sharing and URL trimming. saveViewAsImage draws a view and can append a watermark
 * strip built by createShareBitmap and joined with concatVertically. It then writes image.png into
 * the directory that getShareDir names. getShareImageUri exposes that file through the app's
 * FileProvider. shareMedia copies a file from the image loader's disk cache into the same
 * directory, under a name taken from the URL. Both writers empty that directory first, so it holds
 * only the latest shared file.
 */
package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.filter4.LinkClassifier;
import app.actions.MediaCache;
import org.apache.commons.lang3.StringUtils;
import app.theme.FontPrefs;
import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.FileUtils;
import app.util5.UiHelper;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;

import o.o.joey.Download.DownloadService;
import o.o.joey.MyApplication;
import o.o.joey.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifError;

import theme.ThemeCache;

public class ShareImageHelper {

    /**
     * The result is as wide as the wider bitmap and as high as both together. For example,
     * 1080x500 over 720x100 gives 1080x600.
     */
    public static Bitmap concatVertically(Bitmap bitmap1, Bitmap bitmap2) {
        int concatHeight = bitmap1.getHeight() + bitmap2.getHeight();
        int concatWidth = Math.max(bitmap1.getWidth(), bitmap2.getWidth());

        Bitmap intermediateBitmap;
        // Pixels not covered by either bitmap stay transparent in the new ARGB_8888 bitmap.
        intermediateBitmap = Bitmap.createBitmap(concatWidth, concatHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(intermediateBitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        // The second bitmap is right-aligned below the first. For example, 1080 over 720 draws it
        // at x = 360, y = 500. If the second bitmap is wider, x is 0 and the first bitmap sits at
        // the left.
        canvas.drawBitmap(bitmap2, Math.max(0, bitmap1.getWidth() - bitmap2.getWidth()), bitmap1.getHeight(), null);
        return intermediateBitmap;
    }


    public static Bitmap createShareBitmap(View view) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // Inflating with a null parent drops the layout params of the XML root, so they are set
        // explicitly below.
        View mContentView = LayoutInflater.from(view.getContext()).inflate(R.layout.joey_share_image, null);
        TextView watermark = (TextView) mContentView.findViewById(R.id.share_image_textview);
        Typeface typeface = FontPrefs.BuiltinFont.Medium.getTypeface();
        watermark.setTypeface(typeface);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The width is fixed to the view's width and the height is left unspecified, so the strip
        // takes its natural height. layout must run before draw, or the children are not placed.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mContentView.layout(0, 0, mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(width, mContentView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mContentView.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureViewBitmap(View view) {
        if (view == null) {
            return null;
        }
        //Lay the view out at its unconstrained size before capturing it
        int measureSpecCompat = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpecCompat, measureSpecCompat);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);

        Bitmap b = view.getDrawingCache();
        // A mutable copy is returned because destroyDrawingCache below recycles the cache bitmap.
        Bitmap copy = b.copy(b.getConfig(), true);

        view.destroyDrawingCache();

        return copy;
    }


    public static Drawable viewToDrawable(View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = captureViewBitmap(view);
        // The view's resources give the drawable the right display density.
        return bitmapToDrawable(bitmap, view.getContext());
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap, Context context) {
        if (context == null || bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }


    public static File saveViewAsImage(View view, boolean addWatermark) {
        FileOutputStream out = null;
        try {
            // The view's current measured size is used, so the view must already be measured. A
            // zero size makes createBitmap throw, and the catch then returns null.
            Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            if (addWatermark) {
                // With a watermark, the bitmap is filled with the theme's canvas color first, so
                // transparent parts of the view come out solid next to the strip.
                returnedBitmap.eraseColor(ThemeCache.getThemeForView(view).getCanvasColor());
            }

            Canvas canvas = new Canvas(returnedBitmap);
            view.draw(canvas);
            if (addWatermark) {
                returnedBitmap = ShareImageHelper.concatVertically(returnedBitmap, ShareImageHelper.createShareBitmap(view));
            }

            File sdDir = new File(ShareImageHelper.getShareDir());

            if (!sdDir.exists()) {
                sdDir.mkdir();
            } else {   //clear existing dir
                // An existing directory is emptied, so earlier shared files disappear. mkdir
                // creates only the last path level.
                FileUtils.clearDirectory(sdDir);

            }

            File imageFile = new File(sdDir.getAbsolutePath() + File.separator + "image.png");
            out = new FileOutputStream(imageFile);
            // PNG is lossless, and Android ignores the quality hint for it.
            returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return imageFile;
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }

    }

    public static Uri getShareImageUri(View view, boolean addWatermark) {
        try {
            File imageFile = saveViewAsImage(view, addWatermark);
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared under that authority. Any exception gives null.
            return FileProvider.getUriForFile(MyApplication.getInstance(), MyApplication.getInstance().getPackageName() + ".provider", imageFile);
        } catch (Exception e) {
            //ignored
        }
        return null;
    }

    public static Drawable viewToRoundedDrawable(View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = captureViewBitmap(view);
        return roundedBitmapDrawable(bitmap, view.getContext());

    }

    private static Drawable roundedBitmapDrawable(Bitmap bitmap, Context context) {
        if (context == null || bitmap == null) {
            return null;
        }
        RoundedBitmapDrawable roundTest = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // The corner radius is 15% of the shorter side. For example, 200×120 gives 18 px.
        roundTest.setCornerRadius(Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.15f);
        return roundTest;
    }


    public static String getShareDir() {
        return AppUtils.getCacheDirectory(MyApplication.getInstance()) + File.separator + "share_zone";
    }

    public static File ensureShareDir() {
        File shareDir = new File(getShareDir());
        if (!shareDir.exists()) {
            // mkdirs also creates missing parent directories, unlike the mkdir calls in the
            // writers.
            shareDir.mkdirs();
        }
        return shareDir;
    }

    public static boolean pauseGif(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) imageView.getDrawable();
            // Only a GIF that decoded without error, is not recycled and is playing gets paused.
            // It returns true only then, which tells the caller it has something to resume.
            if (gifDrawable.getError() == GifError.NO_ERROR &&
                    !gifDrawable.isRecycled() && gifDrawable.isPlaying()) {
                gifDrawable.pause();
                return true;
            }

        }
        return false;
    }

    public static void startGif(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) imageView.getDrawable();
            // Resumes only a healthy GIF that is not already playing.
            if (gifDrawable.getError() == GifError.NO_ERROR &&
                    !gifDrawable.isRecycled() && !gifDrawable.isPlaying()) {
                gifDrawable.start();
            }

        }
    }

    public static void shareMedia(Context context, String urlInput) {
        try {
            //clear share dir first
            File shareDir = new File(ShareImageHelper.getShareDir());
            if (!shareDir.exists()) {
                shareDir.mkdir();
            } else {
                FileUtils.clearDirectory(shareDir);

            }
            // The file name comes from fixImgurUrl's result, but the style checks and the cache
            // lookup below use the original urlInput.
            String urlNotify = DownloadService.fixImgurUrl(urlInput);
            String[] parts = urlNotify.split("/");
            String part = parts[parts.length - 1];
            String[] extensionCheck = part.split("\\?");
            // Last path segment of the string from fixImgurUrl, with the query removed.
            // For example, ".../x/clip.gif?s=1" gives "clip.gif".
            String wholeFileName = extensionCheck[0];
            LinkClassifier.LinkType linkType = ColorCache.getInstance().getStyle(urlInput);
            if (linkType == LinkClassifier.LinkType.REDDIT_MP4) {
                // Every ".gif" in the name becomes ".mp4". For example, "clip.gif" becomes
                // "clip.mp4".
                wholeFileName = StringUtils.replace(wholeFileName, ".gif", ".mp4");
            }
            if (StringUtils.contains(urlInput, "v.redd.it")) {
                // ".mp4" is added only when the name does not already end with it.
                wholeFileName = StringUtils.appendIfMissing(wholeFileName, ".mp4");
            }
            if (LinkClassifier.classify(urlInput) == LinkClassifier.LinkType.M3U8) {
                // HLS links get a random id from UiHelper.randomUuid(6) plus ".mp4", since their
                // last segment is not a usable file name.
                String uniqueId = UiHelper.randomUuid(6);
                wholeFileName = uniqueId + ".mp4";
            }
            File destFile = new File(shareDir.getAbsolutePath() + File.separator + wholeFileName);
            // The media is looked up in the disk cache by the original URL, and nothing is
            // downloaded here.
            File fileShare = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(urlInput, MediaCache.getDiskCache());
            if (fileShare != null) {
                Files.copy(fileShare, destFile);
                FileUtils.shareFile(context, destFile);
            } else {
                UiHelper.showShortToastRes(R.string.error_sharing_image, 6);
            }
        } catch (Exception e) {
            UiHelper.showShortToastRes(R.string.error_sharing_image, 6);
        }
    }

    /**
     * Cuts the extension, then any trailing ",..." and ";..." parts. Zalnomex and image-host links
     * are returned unchanged, and M3U8/MPD keep their extension. Null in, null out.
     */
    public static String stripUrlSuffix(String urlIn) {
        if (urlIn == null) {
            return null;
        }
        String returnedUrl = urlIn;
        try {
            Uri uri = Uri.parse(urlIn);
            String path = uri.getPath();

            if (StringUtils.isBlank(path)) {
                return urlIn;
            }
            if (LinkClassifier.isZalnomexLink(uri) || LinkClassifier.isImageHostLink(uri)) {
                return urlIn;
            }
            if (ColorCache.getInstance().getStyle(urlIn) != LinkClassifier.LinkType.M3U8 && ColorCache.getInstance().getStyle(urlIn) != LinkClassifier.LinkType.MPD && path.contains(".")) {
                int queryStart = urlIn.indexOf('?');
                returnedUrl = returnedUrl.substring(0, urlIn.lastIndexOf(".", queryStart >= 0 ? queryStart : urlIn.length()));
            }
            if (path.contains(",")) {
                // Only the last ',' is cut. For example, ".../a,b,c" becomes ".../a,b".
                returnedUrl = returnedUrl.substring(0, returnedUrl.lastIndexOf(","));
            }
            if (path.contains(";")) {
                returnedUrl = returnedUrl.substring(0, returnedUrl.lastIndexOf(";"));
            }
            return returnedUrl;
        } catch (Exception e) {
            // Returns the string as cut so far. For example, if a ',' in the path was already
            // removed along with the extension, lastIndexOf gives -1 and substring throws.
            return returnedUrl;
        }
    }
}
