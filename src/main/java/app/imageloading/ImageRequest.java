package app.imageloading;

public class ImageRequest extends g5.c_2 {

    public ImageRequest(
            String url,
            b5.e_2 targetResolution,
            b5.h_2 scaleType) {
        super(url, targetResolution, scaleType);
    }

    @Override
    public int getId() {
        // The id is whatever hashCode returns, so requests with equal hash codes share one id.
        return hashCode();
    }

}
