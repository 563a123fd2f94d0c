package app.imageloader2;

/**
 * Differs from its superclass only in how the id is derived.
 */
public class ImageLoadRequest extends g5.c_2 {
    public ImageLoadRequest(String str, b5.e_2 imageSize, b5.h_2 scaleType) {
        super(str, imageSize, scaleType);
    }

    // Every request instance gets its own id, even for the same URI
    @Override
    public int getId() {
        return hashCode();
    }
}
