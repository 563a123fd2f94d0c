package imageloader;

/**
 * Receives what the loader reports, under the settings it was made with.
 */
public class ImageLoaderListener {

    private final ImageLoaderConfig config;

    public ImageLoaderListener(ImageLoaderConfig config) {
        this.config = config;
    }
}
