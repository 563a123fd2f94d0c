/*
 * Static helpers for downloaded fonts. They locate the d_fonts folder under the app's files
 * directory and build file and display names from a family and a variant identifier such as
 * "700italic". They also delete fonts and check validity by loading a file as a Typeface and
 * measuring sample glyphs.
 */
package fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;

import o.o.joey.MyApplication;

import joey.jacksonModels.FontFamily;

import org.apache.commons.lang3.StringUtils;

import app.util5.FileUtils;

public class FontUtils
{
    public static void deleteFont(Context context, String fontFileName)
    {
        // context is used only for the null check; the path is built from the application
        // instance.
        if (fontFileName == null || context == null) return;

        String fontDir = FontUtils.getFontDir(MyApplication.getInstance());
        String fontPath = fontDir + File.separator + fontFileName;
        FileUtils.deleteRecursive(new File(fontPath));
    }
    public static String getFontFamily(String fontIdentifier)
    {
        if(StringUtils.isBlank(fontIdentifier)) return "";
        // Returns the text before the first dot, e.g. "Lobster.ttf" gives "Lobster".
        return fontIdentifier.split("\\.")[0];
    }

    public static String getFontFileName(FontFamily fontFamily, String fontIdentifier)
    {
        String extension = "";
        try
        {
            // A missing identifier or URL throws here and leaves the extension empty, so the name
            // ends with a bare dot.
            String url = fontFamily.getFiles().get(fontIdentifier);
            String[] ext = url.split("\\.");
            extension = ext[ext.length -1];
        }
        catch (Exception ignored)
        {

        }
        // Example: family "Roboto", identifier "700italic" and a URL ending in ".ttf" give "Roboto
        // Bold Italic.ttf".
        return getDisplayName(fontFamily, fontIdentifier) + "."  + extension;
    }

    public static String getFontDir(Context context)
    {
        if(context == null) return "";
        return context.getFilesDir().getAbsolutePath() + File.separator + "d_fonts";
    }

    public static String getStyleName(String style)
    {
        String styleName;
        // Example: "700Italic" is lowercased and stripped of "italic" to leave "700". That maps to
        // "Bold", and " Italic" is appended.
        if(StringUtils.isBlank(style)) return "";
        style = style.toLowerCase();
        boolean isItalic = StringUtils.contains(style,"italic");
        if(isItalic)
        {
            style = style.replace("italic", "");
        }

        switch (style)
        {
            case "100":
                styleName = "Thin";
                break;
            case "400":
            // An identifier of just "italic" strips to the empty string and becomes "Regular
            // Italic".
            case "":
            case "regular":
                styleName = "Regular";
                break;
            case "200":
                styleName = "Extra-Light";
                break;
            case "300":
                styleName = "Light";
                break;
            case "500":
                styleName = "Medium";
                break;
            case "600":
                styleName = "Semi-Bold";
                break;
            case "700":
                styleName = "Bold";
                break;
            case "800":
                styleName = "Extra-Bold";
                break;
            case "900":
                styleName = "Black";
                break;
            default:
                // Any weight not listed above also falls back to Regular.
                styleName = "Regular";
                break;
        }

        if (isItalic) styleName += " Italic";
        return styleName;
    }
    public static String getDisplayName(FontFamily fontFamily, String fontIdentifier)
    {
        return fontFamily.getFamily() + " " + FontUtils.getStyleName(fontIdentifier);
    }
    public static boolean isTypefaceValid(Typeface font){
        Paint testFont = new Paint();
        testFont.setTypeface(font);
        Rect rect = new Rect();
        // a typeface that draws any of these glyphs with zero width is treated as broken
        String[] t = {"a,","z","0","9"};
        for (String aT : t) {
            // Only the first character of each sample string is measured.
            testFont.getTextBounds(aT, 0, 1, rect);
            if (rect.width() == 0) return false;
        }
        return true;
    }
    public static boolean isFontDownloaded(Context context, String fontFileName)
    {
        if (fontFileName == null || context == null) return false;
        String fontDir = getFontDir(MyApplication.getInstance());
        String fontPath = fontDir + File.separator + fontFileName;
        return isValidFontFile(new File(fontPath));
    }
    public static boolean isValidFontFile(File fontFile)
    {
        try
        {
            // A null or missing path, a directory, or a file that Typeface.createFromFile rejects
            // all count as invalid.
            return fontFile != null && fontFile.isFile() && isTypefaceValid(Typeface.createFromFile(fontFile));
        }
        catch (Exception ignored)
        {
            return false;
        }
    }
}
