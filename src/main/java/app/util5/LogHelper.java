package app.util5;

import imageloader.ImageLoader;
import imageloader.ImageLoaderConfig;
import imageloader.ImageLoaderListener;

/**
 * The static initializer registers the loader once, the first time this class is used.
 */
public class LogHelper {

    static {
        ImageLoaderConfig config = ImageLoaderConfig.builder()
                .setThreadPoolSize(10)
                .setThreadPriority(70)
                .setTag("9876789 ")
                .build();

        ImageLoader.init(new ImageLoaderListener(config));

    }


    public static void logVerbose(Object objToLog) {



    }

    public static void logWarning(Object objToLog) {



    }


}
