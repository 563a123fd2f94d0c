/*
 * Color math on packed ARGB ints: alpha changes, HSV value tweaks, grayscale and hex conversion,
 * and brightness tests. isDark, isVeryDark and isBlackish share one weighted RGB brightness
 * (0.299, 0.587, 0.114 over 255) and differ only in their cut-off, while isLight uses the androidx
 * luminance instead. adjustForContrast, ensureReadable and getTextColorOn pick a transform or a
 * color from those tests.
 */
package app.util5;

import android.graphics.Color;

import o.o.joey.R;

public class ColorUtils {
    public static int colorWithAlpha(int baseColor, float alpha)
    {
        // Alpha comes from 255 (black's alpha) times the factor, so baseColor's own alpha is
        // dropped; a factor of 0.5 gives round(127.5) = 128.
        int a = Math.round(Color.alpha(Color.BLACK) * alpha);
        int r = Color.red(baseColor);
        int g = Color.green(baseColor);
        int b = Color.blue(baseColor);
        return Color.argb(a, r, g, b);
    }

    public static int scaleAlpha(int baseColor, float alpha)
    {
        // Unlike colorWithAlpha, this scales the existing alpha: 200 with a factor of 0.5 gives
        // 100.
        int a = Math.round(Color.alpha(baseColor) * alpha);
        int r = Color.red(baseColor);
        int g = Color.green(baseColor);
        int b = Color.blue(baseColor);
        return Color.argb(a, r, g, b);
    }

    /**
     * Given a color value, convert it to gray and darken or lighten it to fit contrast levels
     * @param c Color to adjust
     * @return the adjusted gray color */
    public static int adjustForContrast(int c)
    {
        // isDark is true when the weighted brightness exceeds 0.5, so white (brightness 1) is
        // grayed and darkened to about value 0.75, while a dim color is grayed and lightened by
        // 1.25.
        if (isDark(c))
        {
            Integer gray = toGrayscale(c);
            return darken(gray);
        }
        else
        {
            Integer gray = toGrayscale(c);
            return lighten(gray);
        }
    }

    public static int withValue(int color, float value)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = value;
        return Color.HSVToColor(hsv);
    }

    public static int withSaturationValue(int color, float saturation, float value)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = saturation;
        hsv[2] = value;
        return Color.HSVToColor(hsv);
    }

    public static int scaleValue(int color, float factor)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A value under 0.1 multiplied upward would barely move, so it is first raised to 0.1;
        // black scaled by 2 ends at 0.2 instead of 0.
        if(hsv[2] < 0.1 && factor > 1)
            hsv[2] = 0.1F;

        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    public static int withValueFrom(int fore, int back)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(back, hsv);
        return withValue(fore, hsv[2]);
    }

    public static int darken(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.75F;
        return Color.HSVToColor(hsv);
    }

    public static Integer toGrayscale(Integer value)
    {
        if(value == null)
            return null;

        int alpha = Math.round(Color.alpha(value));
        // A plain unweighted average of the channels, truncated: pure red (255, 0, 0) becomes 85,
        // and alpha is kept.
        int grayTone = (Color.red(value) + Color.green(value) + Color.blue(value)) / 3;
        return Color.argb(alpha,  grayTone, grayTone, grayTone);
    }

    public static String toHexString(int color)
    {
       // Masking off the alpha byte leaves six uppercase hex digits: 0x80FF0000 prints as #FF0000.
       return String.format("#%06X", (0xFFFFFF & color));
    }

    public static int lighten(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 1.25F;
        return Color.HSVToColor(hsv);
    }

    public static Integer getTextColorOn(Integer bg)
    {
        if(bg == null)
            return null;
        else
        {
            if (ColorUtils.isLight(bg))
                return AppUtils.getColor2(R.color.md_grey_50);
            else
                return Color.BLACK;
        }
    }

    public static int ensureReadable(int c)
    {
        // Colors whose weighted brightness is above 0.8 (the isBlackish test) come back unchanged;
        // any other color gets darken's 25 percent value cut.
        if(isBlackish(c))
            return c;
        else
            return darken(c);
    }

    /**
     * @return True if one minus this color's perceived brightness is below .5 */
    public static boolean isDark(int c)
    {
        return 1.0 - (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 *Color.blue(c))/255 < .5;
    }

    public static boolean isVeryDark(int c)
    {
        // The cut-off is inclusive, so this is true when the weighted brightness is at least 0.58.
        return 1.0 - (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 *Color.blue(c))/255 <= .42;
    }

    public static boolean isLight(int c)
    {
        // Unlike the three tests around it, this uses the androidx relative luminance, which
        // linearizes each sRGB channel before weighting.
        return androidx.core.graphics.ColorUtils.calculateLuminance(c) > 0.5;
    }

    public static boolean isBlackish(int c)
    {
        return 1.0 - (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 *Color.blue(c))/255 < .2;
    }

    /**
     * A fully transparent colour counts as no colour.
     */
    public static boolean isValidColor(int c)
    {
        return Color.alpha(c) != 0;
    }
}
