/*
 * A Universal Image Loader displayer that sets the bitmap at once. When the flag for the load
 * source is on, it also fades the view from transparent to opaque over durationMillis on a
 * decelerating curve. Sources whose flag is off show the image without animation.
 */
package image.display;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class FadeInBitmapDisplayer implements BitmapDisplayer
{
    private final int durationMillis;

    private final boolean animateFromNetwork;
	private final boolean animateFromDisc;
	private final boolean animateFromMemory;

    /**
     * Convenience form that animates network, disc and memory loads alike.
     */
    public FadeInBitmapDisplayer(int durationMillis)
    {
        this(durationMillis, true, true, true);
    }

	public FadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory)
	{
		this.durationMillis = durationMillis;
		this.animateFromNetwork = animateFromNetwork;
		this.animateFromDisc = animateFromDisk;
		this.animateFromMemory = animateFromMemory;
	}

	public static void fadeIn(View view, int durationMillis)
	{

		// A null view is skipped without error.
		if (view != null)
		{
			Animation fadeImage = new AlphaAnimation(0, 1);
			fadeImage.setDuration(durationMillis);
			fadeImage.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(fadeImage);
		}
	}

	@Override
	public void display(Bitmap bitmap, ImageAware img, LoadedFrom loadedFrom)
	{

		// The bitmap is set before the fade starts, so the animation reveals the new image.
		img.setImageBitmap(bitmap);

		// && binds tighter than ||, so each flag pairs with its own source; with flags (true,
		// false, false), NETWORK loads fade while DISC_CACHE loads appear at once.
		if (animateFromNetwork && loadedFrom == LoadedFrom.NETWORK || animateFromDisc && loadedFrom == LoadedFrom.DISC_CACHE || animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)
		{
			fadeIn(img.getWrappedView(), durationMillis);
		}
	}
}
