/*
 * A Universal Image Loader displayer that places the bitmap in the target at once, with no
 * animation, whatever source it was loaded from.
 */
package image.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class SimpleBitmapDisplayer implements BitmapDisplayer
{
	@Override
	public void display(Bitmap bitmap, ImageAware img, LoadedFrom loadedFrom)
	{
		img.setImageBitmap(bitmap);
	}
}
