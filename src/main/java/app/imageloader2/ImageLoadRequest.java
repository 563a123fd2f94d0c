package app.imageloader2;

/**
 * Differs from its superclass only in how the id is derived.
 */
public class ImageLoadRequest extends com.nostra13.universalimageloader.core.imageaware.NonViewAware {
    public ImageLoadRequest(String url, com.nostra13.universalimageloader.core.assist.ImageSize imageSize, com.nostra13.universalimageloader.core.assist.ViewScaleType scaleType) {
        super(url, imageSize, scaleType);
    }

    // Every request instance gets its own id, even for the same URI
    @Override
    public int getId() {
        return hashCode();
    }
}
