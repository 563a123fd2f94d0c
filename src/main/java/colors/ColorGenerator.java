package colors;

import android.graphics.Color;

/**
 * Builds colour schemes around a base colour by turning its hue.
 */
public class ColorGenerator {

    public enum ColorSchemeType {
        /**
         * The base colour and the two colours a third of the colour wheel away from it.
         */
        ColorSchemeTriad
    }

    /**
     * For a triad: the base colour, then its hue turned by 120 and by 240 degrees, with the same
     * saturation, value and alpha.
     */
    public static int[] generateColorScheme(int color, ColorSchemeType type) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int alpha = Color.alpha(color);
        int[] scheme = new int[3];
        for (int i = 0; i < scheme.length; i++) {
            float[] turned = {(hsv[0] + 120f * i) % 360f, hsv[1], hsv[2]};
            scheme[i] = Color.HSVToColor(alpha, turned);
        }
        return scheme;
    }
}
