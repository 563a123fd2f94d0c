/*
 * Helpers for colour state lists, for conversions between dp, sp and pixels, and for screen size.
 * Pixel and dp conversions and screen sizes read the system Resources metrics. sp conversion and
 * the tablet flag go through the application's resources.
 */
package app.util5;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;

import o.o.joey.MyApplication;
import o.o.joey.R;

public class DisplayUtils {

    /**
     * A single empty state set matches every state, so the list always yields mainColor.
     */
    public static ColorStateList createColorStateList(int mainColor) {
        int[][] states = new int[][]{
                new int[]{}
        };

        int[] colors = new int[]{
                mainColor,
        };
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createCheckableColorStateList(int mainColorActive, int mainColorInactive) {
        // ColorStateList picks the first matching entry, so order matters. Disabled is tested
        // first, then unchecked. The empty set last catches views that are enabled and checked.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{} // enabled
        };

        int[] colors = new int[]{
                mainColorInactive,
                mainColorInactive,
                mainColorActive,
        };
        return new ColorStateList(states, colors);
    }

    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // The cast truncates: at density 2.75, 10 dp gives 27.5 and returns 27.
        int px = (int) ((dp) * density); //Standard Conversion formula
        return px;
    }

    /**
     * Returns the longer side whatever the current orientation.
     */
    public static int getLargerScreenDimension() {
        int screenHeight = DisplayUtils.getScreenHeight();
        int screenWidth = DisplayUtils.getScreenWidth();
        return Math.max(screenHeight, screenWidth);
    }

    public static int getMaxScreenSize() {
        return getLargerScreenDimension();
    }

    public static int getSmallerScreenDimension() {
        int screenHeight = DisplayUtils.getScreenHeight();
        int screenWidth = DisplayUtils.getScreenWidth();
        return Math.min(screenHeight, screenWidth);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet() {
        return MyApplication.getInstance()
                .getResources()
                .getBoolean(R.bool.isTablet);
    }

    public static int pxToDp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Also truncates: 100 px at density 3 gives 33.3 and returns 33.
        int dp = (int) ((px) / density); //Standard Conversion formula
        return dp;
    }

    public static int spToPx(int sp) {
        // Unlike dpToPx, this goes through the sp unit, so the user's font scale is applied as
        // well as density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, MyApplication.getInstance().getResources().getDisplayMetrics());
    }
}
