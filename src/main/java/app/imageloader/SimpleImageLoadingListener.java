/*
 * No-op base for image loading listeners, so a subclass overrides only the stages it needs and
 * leaves the rest silent.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Simple implementation of {@link ImageLoadingListener}. Empty implementation of all methods.
 *
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	/**
	 * The loaded bitmap is dropped here unless a subclass overrides this method.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
