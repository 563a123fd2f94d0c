/*
 * Registers a pretty-format Android log adapter with a fixed tag and method stack lines on Logger,
 * once, when the class is first loaded.
 */
package app.util5;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LogHelper {

    static {
        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder()
                .methodCount(10)
                .methodOffset(70)
                .tag("9876789 ")
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(config));

    }


    public static void logVerbose(Object objToLog) {



    }

    public static void logWarning(Object objToLog) {



    }


}
