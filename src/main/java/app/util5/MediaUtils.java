/*
 * Turns video URLs into bitmaps and PNG files for sharing. saveVideoThumbnail feeds
 * getVideoThumbnail into saveBitmap. getVideoThumbnail tries a frame through getVideoFrame and
 * otherwise paints a black bitmap sized by getVideoDimensions. saveBitmap writes the result into
 * ShareImageHelper's share directory. Each retriever-based method opens its own
 * MediaMetadataRetriever and releases it in a separate try, so the release runs even after a
 * failed read, and every error becomes a null result.
 */
package app.util5;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.media2.ShareImageHelper;
import org.apache.commons.lang3.StringUtils;

public class MediaUtils {

    /**
     * Writes a lossless PNG into the share directory and swallows every exception. Returns null if
     * writing did not succeed.
     */
    public static @Nullable File saveBitmap(Bitmap bitmap)
    {
        File imagePath = null;
        try
        {
            File outputDir = new File(ShareImageHelper.getShareDir());
            if(outputDir.exists() == false)
            {
                // mkdir creates only the last path segment; if the parent is missing, the
                // directory stays absent and the FileOutputStream below fails, giving null.
                outputDir.mkdir();
            }

            long nonce = SystemClock.uptimeMillis();
            imagePath = new File(outputDir, nonce + ".png");
            try (FileOutputStream fos = new FileOutputStream(imagePath))
            {
                // compress reports failure by returning false rather than throwing, so that case
                // is turned into an exception to reach the null result.
                if(!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                    throw new IOException("Bitmap could not be written");
            }
        }
        catch (IOException exception)
        {
            imagePath = null;
        }
        catch (Throwable t)
        {
            imagePath = null;
        }
        return imagePath;
    }

    public static @Nullable Bitmap getVideoFrame(String url, long frameTime)
    {
        if(StringUtils.isEmpty(url))
            return null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try
        {
            retriever.setDataSource(url);
            // getFrameAtTime takes microseconds, so 0 asks for a frame near the start.
            bitmap = retriever.getFrameAtTime(frameTime);
        }
        catch (Throwable e)
        {

        }

        try
        {
            retriever.release();
        }
        catch (Throwable e)
        {

        }

        return bitmap;
    }

    public static @Nullable Bitmap getVideoThumbnail(String url)
    {
        if(StringUtils.isEmpty(url))
            return null;

        Bitmap bitmap = getVideoFrame(url, 0);
        if(bitmap == null)
        {
            //somehow we weren't able to get a frame. Fallback to black bitmap!
            int width = 1920;
            int height = 1084;

            // A second retriever opens the URL again just to read its size; without that metadata
            // the black fallback stays 1920 by 1084.
            Pair<Integer, Integer> dimens = getVideoDimensions(url);
            if(dimens != null)
            {
                width = dimens.first;
                height = dimens.second;
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
        }

        return bitmap;
    }

    public static @Nullable File saveVideoThumbnail(String url)
    {
        if(StringUtils.isEmpty(url))
            return null;

        Bitmap bitmap = getVideoThumbnail(url);
        return saveBitmap(bitmap);
    }

    public static @Nullable Pair<Integer, Integer>  getVideoDimensions(String url)
    {
        if(StringUtils.isEmpty(url))
            return null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Pair<Integer, Integer> result = null;
        try
        {
            retriever.setDataSource(url);
            // extractMetadata returns null when a key is absent, and parseInt then throws, which
            // the catch turns into a null result.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            result = new Pair<>(width, height);
        }
        catch (Throwable e) {}

        try
        {
            retriever.release();
        }
        catch (Throwable e) {}

        return result;
    }
}
