/*
 * Turns a ThemeConfig's colour strings into colour ints on first request and keeps each result for
 * the life of the object. Each colour getter checks its own Integer field, calls resolveColor on
 * the matching ThemeConfig string while that field is still null, and stores the result. The
 * static resolveColor parses hex strings directly and, on devices with dynamic colour, looks up
 * other names as system colour resources. equals and hashCode compare the name and the resolved
 * colours, so calling them resolves every colour.
 */
package theme;

import android.graphics.Color;

import java.util.Objects;

import o.o.joey.MyApplication;
import o.o.joey.R;

import app.util5.ColorUtils;

import app.util5.ResourceUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Snapshot of theme with resolved colours
 */
public class ResolvedTheme {
    /**
     * Per-colour results, null until the matching getter first runs; none is ever reset, so later
     * changes to the wrapped ThemeConfig are not seen here.
     */
    Integer primaryColorValue;
    Integer accentColorValueCache;
    Integer toolbarItemColorValue;
    Integer titleColorValue;
    Integer readPostColorValue;
    Integer stickyColorValue;
    Integer highlightColorValue;
    Integer tintColorValue;
    Integer mainTextColorValue;
    Integer linkColorValue;
    Integer canvasColorValue;
    Integer subjectBackgroundValue;
    private ThemeConfig theme;

    public ResolvedTheme(ThemeConfig theme) {
        this.theme = theme;
    }

    public static int resolveColor(String colorName) {
        int resolvedColor;
        if (colorName.charAt(0) == '#') {
            resolvedColor = Color.parseColor(colorName);
        } else {
            if (ThemeEditor.isDynamicColorSupported()) {
                String systemColorResource = ThemeEditor.toColorResourceName(colorName);
                resolvedColor = ResourceUtils.getColor(MyApplication.getInstance().getResources().getIdentifier(systemColorResource, null, null));
            } else {
                resolvedColor = Color.parseColor(colorName);
            }
        }
        return resolvedColor;
    }

    /**
     * Same pattern as every colour getter: the first call resolves and stores, and later calls
     * return the stored Integer without resolving again.
     */
    public Integer getAccentColor() {
        if (accentColorValueCache == null) {
            accentColorValueCache = resolveColor(theme.getAccentColor());
        }
        return accentColorValueCache;
    }

    public Integer getCanvasColor() {
        if (canvasColorValue == null) {
            canvasColorValue = resolveColor(theme.getCanvasColor());
        }
        return canvasColorValue;
    }

    public Integer getHighlightColor() {
        if (highlightColorValue == null) {
            highlightColorValue = resolveColor(theme.getHighlightColor());
        }
        return highlightColorValue;
    }

    public Integer getLinkColor() {
        if (linkColorValue == null) {
            linkColorValue = resolveColor(theme.getLinkColor());
        }
        return linkColorValue;
    }

    public Integer getMainTextColor() {
        if (mainTextColorValue == null) {
            mainTextColorValue = resolveColor(theme.getMainTextColor());
        }
        return mainTextColorValue;
    }

    public String getName() {
        return theme.getName();
    }

    /**
     * The main text colour at 60% opacity, for secondary text.
     */
    public Integer getSubtextColor() {
        return ColorUtils.colorWithAlpha(getMainTextColor(), 0.6f);
    }

    /**
     * The same red in every theme.
     */
    public Integer getWarningColor() {
        return ResourceUtils.getColor(R.color.md_red_500);
    }

    public Integer getTitleColor() {
        if (titleColorValue == null) {
            titleColorValue = resolveColor(theme.getTitleColor());
        }
        return titleColorValue;
    }

    public Integer getPrimaryColor() {
        if (primaryColorValue == null) {
            primaryColorValue = resolveColor(theme.getPrimaryColor());
        }
        return primaryColorValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // isAssignableFrom lets a subclass instance equal a ResolvedTheme with the same values.
        if (!ResolvedTheme.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        final ResolvedTheme themeObj = (ResolvedTheme) o;
        // Compares resolved ints, not config strings, so two themes with the same name whose
        // colours are "#FF0000" and "#ff0000" are equal here although ThemeConfig.equals tells
        // them apart.
        return StringUtils.equals(getName(), themeObj.getName())
                && Objects.equals(getPrimaryColor(), themeObj.getPrimaryColor())
                && Objects.equals(getAccentColor(), themeObj.getAccentColor())
                && Objects.equals(getToolbarItemColor(), themeObj.getToolbarItemColor())
                && Objects.equals(getTitleColor(), themeObj.getTitleColor())
                && Objects.equals(getReadPostColor(), themeObj.getReadPostColor())
                && Objects.equals(getStickyColor(), themeObj.getStickyColor())
                && Objects.equals(getHighlightColor(), themeObj.getHighlightColor())
                && Objects.equals(getTintColor(), themeObj.getTintColor())
                && Objects.equals(getMainTextColor(), themeObj.getMainTextColor())
                && Objects.equals(getLinkColor(), themeObj.getLinkColor())
                && Objects.equals(getCanvasColor(), themeObj.getCanvasColor())
                && Objects.equals(getSubjectBackground(), themeObj.getSubjectBackground());
    }

    public Integer getReadPostColor() {
        if (readPostColorValue == null) {
            readPostColorValue = resolveColor(theme.getReadPostColor());
        }
        return readPostColorValue;
    }

    public Integer getStickyColor() {
        if (stickyColorValue == null) {
            stickyColorValue = resolveColor(theme.getStickyColor());
        }
        return stickyColorValue;
    }

    public Integer getSubjectBackground() {
        if (subjectBackgroundValue == null) {
            subjectBackgroundValue = resolveColor(theme.getSubjectBackground());
        }
        return subjectBackgroundValue;
    }

    public ThemeConfig getTheme() {
        return theme;
    }

    public Integer getTintColor() {
        if (tintColorValue == null) {
            tintColorValue = resolveColor(theme.getTintColor());
        }
        return tintColorValue;
    }

    public Integer getToolbarItemColor() {
        if (toolbarItemColorValue == null) {
            toolbarItemColorValue = resolveColor(theme.getToolbarItemColor());
        }
        return toolbarItemColorValue;
    }

    @Override
    public int hashCode() {
        // Hashes the same name and twelve colours that equals compares, so equal objects share a
        // hash; a null name is hashed as "".
        return Objects.hash(
                StringUtils.defaultString(getName()),
                getPrimaryColor(),
                getAccentColor(),
                getToolbarItemColor(),
                getTitleColor(),
                getReadPostColor(),
                getStickyColor(),
                getHighlightColor(),
                getTintColor(),
                getMainTextColor(),
                getLinkColor(),
                getCanvasColor(),
                getSubjectBackground()
        );
    }
}
