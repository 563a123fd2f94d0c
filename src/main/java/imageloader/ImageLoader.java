package imageloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners registered at start-up.
 */
public final class ImageLoader {

    private static final List<ImageLoaderListener> LISTENERS = new CopyOnWriteArrayList<>();

    private ImageLoader() {
    }

    public static void init(ImageLoaderListener listener) {
        LISTENERS.add(listener);
    }

    public static List<ImageLoaderListener> getListeners() {
        return LISTENERS;
    }
}
