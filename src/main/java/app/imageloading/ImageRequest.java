/*
 * Gives the image loader a view-less target with a fixed size and scale type.
 */
package app.imageloading;

public class ImageRequest extends com.nostra13.universalimageloader.core.imageaware.NonViewAware {

    public ImageRequest(
            String url,
            com.nostra13.universalimageloader.core.assist.ImageSize targetResolution,
            com.nostra13.universalimageloader.core.assist.ViewScaleType scaleType) {
        super(url, targetResolution, scaleType);
    }

    @Override
    public int getId() {
        // The id comes from this object's hashCode() rather than the image URI.
        return hashCode();
    }

}
