/*
 * Returns the width in dp that live-thread embeds may use. This is the smaller of a dimension
 * resource, converted once and cached, and the current screen width, which is read fresh on every
 * call.
 */
package liveupdate;

import o.o.joey.MyApplication;
import o.o.joey.R;

import app.util5.DisplayUtils;
import app.util5.ResourceUtils;

public class LiveThreadWidth {
    private static Integer cachedMaxWidth;

    public static int getMaxWidth() {
        int displayWidth = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth());
        if (cachedMaxWidth == null) {
            cachedMaxWidth =
                    DisplayUtils.pxToDp(
                            (int) ResourceUtils.getDimension(MyApplication.getInstance(), R.dimen.max_width_live_thread)
                    );
        }

        return Math.min(cachedMaxWidth, displayWidth);
    }
}
