package theme;

/**
 * A view that colours itself from the current theme.
 */
public interface Themeable {
    /**
     * Applies the current theme's colours again, for instance after the theme changed.
     */
    void applyStyle();
}
