/*
 * Small helpers that turn objects and modes into debug text and read RecyclerView item counts.
 */
package app.util3;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.RecyclerView;

public final class AppUtils {
    public static String simpleClassName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    @SuppressLint("SwitchIntDef")
    public static String modeName(int mode) {
        switch (mode) {
            case 1:
                return "SINGLE";
            case 2:
                return "MULTI";
            default:
                return "IDLE";
        }
    }


    /**
     * Reads the count from the layout manager, so one must be set on the view first.
     */
    public static int countItems(RecyclerView rv) {
        return rv.getLayoutManager().getItemCount();
    }
}
