package app.util5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Reads image files for the media viewers.
 */
public class ImageUtils {

    private static Bitmap sharedBitmap;

    /**
     * A single transparent pixel, shared by every player as its shutter and default artwork.
     */
    public static synchronized Bitmap getSharedBitmap() {
        if (sharedBitmap == null) {
            sharedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return sharedBitmap;
    }

    /**
     * Shows the GIF file in the view.
     *
     * @return false when the file cannot be read as a GIF
     */
    public static boolean loadGif(ImageView imageView, File file) {
        if (imageView == null || file == null) {
            return false;
        }
        try {
            imageView.setImageDrawable(new GifDrawable(file));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The width and height of the image in the file, read from its header only; {0, 0} when it
     * cannot be decoded.
     */
    public static int[] getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (file != null) {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
