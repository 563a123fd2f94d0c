/*
 * Static helpers for theme data: themes built in code (Default, Pure AMOLED, Delineate AMOLED),
 * JSON themes parsed from string-array resources, and name and color validation. A name is plain
 * or starred with a single leading *, and isValidTheme accepts a theme only when its name passes
 * and all its colors resolve. ThemeManager uses getAllThemes to seed the stored list and
 * loadThemesFromArray in its migrations.
 */
package theme;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.util5.AppUtils;
import app.util5.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.o.joey.MyApplication;
import o.o.joey.R;

public class ThemeUtils
{
    /**
     * Plain names start and end with a word character with spaces allowed inside: "My Theme"
     * passes, " My" and "My " fail.
     */
    private static Pattern namePattern = Pattern.compile("\\w((\\w| )*\\w)?");
    /**
     * namePattern after one leading *: "*My Theme" passes, "**My" fails.
     */
    private static Pattern starredNamePattern = Pattern.compile("\\*\\w((\\w| )*\\w)?");
    /**
     * Matches any string with two or more consecutive whitespace characters; both validators
     * reject those, so "My  Theme" fails.
     */
    private static Pattern doubleSpacePattern = Pattern.compile(".*\\s{2,}.*");
    /**
     * Matches strings that begin, after optional whitespace, with accent or neutral, a digit 1 to
     * 3 and an underscore, such as "accent1_x".
     */
    private static Pattern accentPattern = Pattern.compile("\\s*(accent|neutral)[123]_.*");
    /**
     * DOTALL lets the group span line breaks. The greedy leading .* makes the capture the last {
     * that has a } after it, up to the nearest such }, so "a{x}b{y}c" gives "{y}".
     */
    private static Pattern bracketPattern = Pattern.compile(".*(\\{.*?\\}).*", Pattern.DOTALL);

    public static ThemeConfig createPureAmoledLight()
    {
        ThemeConfig t = createPureAmoled();
        t.setTitleColor("#ffffff");
        return t;
    }

    public static ThemeConfig createPureAmoled()
    {
        ThemeConfig t = new ThemeConfig();
        t.setName("Pure AMOLED");
        t.setPrimaryColor("#000000");
        t.setAccentColor("#505050");
        t.setToolbarItemColor("#ffffff");
        t.setTitleColor("#ffffff");
        t.setReadPostColor("#646464");
        t.setStickyColor("#22884a");
        t.setHighlightColor("#0097a7");
        t.setTintColor("#888888");
        t.setMainTextColor("#c0c0c0");
        t.setLinkColor("#99bbff");
        t.setSubjectBackground("#000000");
        t.setCanvasColor("#000000");
        return t;
    }

    /**
     * Pure AMOLED with a different canvas and its own name; all other colors are shared.
     */
    public static ThemeConfig createDelineateAmoled()
    {
        ThemeConfig t = createPureAmoled();
        t.setCanvasColor("#262626");
        t.setName("Delineate AMOLED");
        return t;
    }

    /**
     * Fallback used when no valid stored default exists; its name "Default" passes the default
     * checks, which ignore case.
     */
    public static ThemeConfig createDefault()
    {
        ThemeConfig t = new ThemeConfig();
        t.setName("Default");
        t.setPrimaryColor("#ffffff");
        t.setAccentColor("#20c659");
        t.setToolbarItemColor("#0387fa");
        t.setTitleColor("#000000");
        t.setReadPostColor("#9e9e9e");
        t.setStickyColor("#22884a");
        t.setHighlightColor("#F44336");
        t.setTintColor("#909090");
        t.setMainTextColor("#000000");
        t.setLinkColor("#0387fa");
        t.setSubjectBackground("#ffffff");
        t.setCanvasColor("#E6ECF0");
        return t;
    }

    /**
     * Each array entry is one JSON theme; entries that fail to parse or validate are dropped. An
     * exception such as a missing resource ends the loop, returning what was collected so far.
     */
    public static List<ThemeConfig> loadThemesFromArray(int resourceId)
    {
        List<ThemeConfig> themes = new ArrayList<>();

        try
        {
            String[] themeArray = MyApplication.getInstance().getResources().getStringArray(resourceId);
            for (String tmp : themeArray)
            {
                ThemeConfig theme = parseTheme(tmp);
                if (theme != null)
                {
                    themes.add(theme);
                }
            }
        } catch (Throwable t){}

        return themes;
    }

    /**
     * Three code themes plus ThemeArray1, sorted by ThemeNameComparator. Names are not
     * deduplicated, so a ThemeArray1 entry sharing a code theme's name is kept alongside it.
     */
    public static ThemeList getAllThemes()
    {
        ThemeList themeList = new ThemeList();

        List<ThemeConfig> themes = new ArrayList<>();

        themes.add(createDefault());
        themes.add(createPureAmoled());
        themes.add(createDelineateAmoled());
        themes.addAll(loadThemesFromArray(R.array.ThemeArray1));

        themes.removeAll(Collections.singleton(null));

        Collections.sort(themes, new ThemeNameComparator());

        themeList.setThemes(themes);

        return themeList;
    }

    private static ThemeConfig parseTheme(String json)
    {
        ThemeConfig t = null;

        try
        {
            ObjectMapper mapper = new ObjectMapper();
            t = mapper.readValue(json, ThemeConfig.class);

            // allowTmp is false, so starred names from resources are rejected.
            if (!isValidTheme(t, false))
            {
                t = null;
            }
        }
        catch (Exception e)
        {
        }

        return t;
    }

    /**
     * Always yields exactly one leading *: "**My*Theme" gives "*MyTheme"; null gives "*".
     */
    public static String prefixWithStar(String name)
    {
        if (name == null)
        {
            return "*";
        }

        return "*" + stripStar(name);
    }

    /**
     * Removes every *, not only a leading one: "*My*Theme" gives "MyTheme".
     */
    public static String stripStar(String name)
    {
        if (name == null)
        {
            return "";
        }

        return org.apache.commons.lang3.StringUtils.remove(name, "*");
    }

    /**
     * Keeps themes whose name has no * anywhere, including those with a null name; a null list
     * gives an empty list.
     */
    public static List<ThemeConfig> withoutStarred(List<ThemeConfig> themes)
    {
        List<ThemeConfig> undeletable = new ArrayList<>();

        if (themes == null)
        {
            return undeletable;
        }

        for (ThemeConfig t : themes)
        {
            if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(t.getName(), "*"))
            {
                continue;
            }

            undeletable.add(t);
        }

        return undeletable;
    }

    /**
     * Cleans free text, then returns its last {...} block: the nbsp resource string is removed as
     * a regex, newlines are dropped and backslash escapes before }, # and _ are undone. Blank
     * input or no brace pair gives an empty string.
     */
    public static String extractCssBlock(String text)
    {
        if (org.apache.commons.lang3.StringUtils.isBlank(text))
        {
            return "";
        }

        String block = org.apache.commons.lang3.StringUtils.replace(
                org.apache.commons.lang3.StringUtils.replace(
                        org.apache.commons.lang3.StringUtils.replace(
                                org.apache.commons.lang3.StringUtils.replace(text.replaceAll(AppUtils.getString2(R.string.nbsp), ""), "\n", ""),
                                "\\}", "}"),
                        "\\#", "#"),
                "\\_", "_");

        Matcher matcher = bracketPattern.matcher(block);
        if (matcher.matches())
        {
            block = matcher.group(1);
            return block;
        }

        return "";
    }

    /**
     * theme must be non-null; only its name decides, ignoring case.
     */
    public static boolean isDefaultTheme(ThemeConfig theme)
    {
        return isDefaultName(theme.getName());
    }

    public static boolean isDefaultName(String name)
    {
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase("default", name);
    }

    public static boolean isAccentName(String name)
    {
        if (name == null)
        {
            return false;
        }
        return UiHelper.matchesAny(accentPattern, name);
    }

    /**
     * True when UiHelper.matchesAny reports accentPattern against the twelve color strings; null
     * gives false. It does not check that the colors resolve.
     */
    public static boolean hasValidColors(ThemeConfig t)
    {
        if (t == null)
        {
            return false;
        }

        boolean isValid = UiHelper.matchesAny(accentPattern,
                t.getPrimaryColor(),
                t.getAccentColor(),
                t.getToolbarItemColor(),
                t.getTitleColor(),
                t.getReadPostColor(),
                t.getStickyColor(),
                t.getHighlightColor(),
                t.getTintColor(),
                t.getMainTextColor(),
                t.getLinkColor(),
                t.getCanvasColor(),
                t.getSubjectBackground()
        );

        return isValid;
    }

    /**
     * "*Night Mode" passes; "Night Mode" and "*Night  Mode" fail.
     */
    public static boolean isValidStarredName(String name)
    {
        if (name == null)
        {
            return false;
        }

        return starredNamePattern.matcher(name).matches() && !doubleSpacePattern.matcher(name).matches();
    }

    /**
     * A null theme, or a name that is neither plain nor (with allowTmp) starred, gives false;
     * otherwise all twelve colors must pass ResolvedTheme.resolveColor without an exception.
     */
    public static boolean isValidTheme(ThemeConfig theme, boolean allowTmp)
    {
        boolean isValid = false;

        if (theme == null)
        {
            return isValid;
        }

        if (isValidThemeName(theme.getName())
                || allowTmp && isValidStarredName(theme.getName()))
        {
            try
            {
                ResolvedTheme.resolveColor(theme.getPrimaryColor());
                ResolvedTheme.resolveColor(theme.getAccentColor());
                ResolvedTheme.resolveColor(theme.getToolbarItemColor());
                ResolvedTheme.resolveColor(theme.getTitleColor());
                ResolvedTheme.resolveColor(theme.getReadPostColor());
                ResolvedTheme.resolveColor(theme.getStickyColor());
                ResolvedTheme.resolveColor(theme.getHighlightColor());
                ResolvedTheme.resolveColor(theme.getTintColor());
                ResolvedTheme.resolveColor(theme.getMainTextColor());
                ResolvedTheme.resolveColor(theme.getLinkColor());
                ResolvedTheme.resolveColor(theme.getCanvasColor());
                ResolvedTheme.resolveColor(theme.getSubjectBackground());

                isValid = true;
            } catch (Exception e)
            {

            }
        }

        return isValid;
    }

    /**
     * A leading * fails namePattern, so starred names never pass here.
     */
    public static boolean isValidThemeName(String name)
    {
        if (name == null)
        {
            return false;
        }

        return namePattern.matcher(name).matches() && !doubleSpacePattern.matcher(name).matches();
    }
}
