package app.util5;

import loader.ImageLoader;
import loader.ImageLoaderConfig;
import loader.ImageLoaderListener;

/**
 * The static initializer registers the loader once, the first time this class is used.
 */
public class LogHelper {

    static {
        ImageLoaderConfig config = ImageLoaderConfig.a()
                .b(10)
                .c(70)
                .d("9876789 ")
                .a();

        ImageLoader.a(new ImageLoaderListener(config));

    }


    public static void logVerbose(Object objToLog) {



    }

    public static void logWarning(Object objToLog) {



    }


}
