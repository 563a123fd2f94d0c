/*
 * Loads Typeface objects and keeps them in one static map of soft references. Bundled asset fonts
 * are keyed by an Integer id, and fonts from the font directory are keyed by a file name String;
 * the two kinds of key never compare equal. If memory pressure clears an entry, the next request
 * reloads it. getTypefaceSafe wraps file loading so that any failure yields the default typeface.
 */
package app.util5;

import android.graphics.Typeface;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import fonts.FontUtils;
import o.o.joey.MyApplication;
import org.apache.commons.lang3.StringUtils;

public class FontCache
{
    private static HashMap<Object, SoftReference<Typeface>> typefaceCache = new HashMap<>();


    public static Typeface getTypeface(int id)
    {
        Typeface typeface = null;
        // The int id is autoboxed to Integer, matching the key stored below.
        SoftReference<Typeface> typefaceSoftReference = typefaceCache.get(id);
        if(typefaceSoftReference != null)
        {
            typeface = typefaceSoftReference.get();
            if(typeface != null)
            {
                return typeface;
            }
        }

        String name = getFontAssetPath(id);
        // Ids without a path, such as 0, return Typeface.DEFAULT and are not cached.
        if(StringUtils.isEmpty(name))
        {
            return Typeface.DEFAULT;
        }

        typeface = Typeface.createFromAsset(MyApplication.getInstance().getAssets(),
                name);
        typefaceCache.put(id, new SoftReference<Typeface>(typeface));
        return typeface;
    }

    public static Typeface getTypefaceSafe(String fontName)
    {
        try
        {
            return loadTypefaceFromFile(fontName);
        }
        catch (Throwable throwable)
        {
            // Before falling back to the default, the font is passed to FontUtils.deleteFont when
            // FontUtils does not report it as downloaded.
            if (!FontUtils.isFontDownloaded(MyApplication.getInstance(), fontName))
            {
                FontUtils.deleteFont(MyApplication.getInstance(), fontName);
            }
            return Typeface.DEFAULT;
        }
    }

    public static Typeface loadTypefaceFromFile(String font) throws Throwable
    {

        // This is a hit only when the entry exists and its typeface has not been cleared.
        if(typefaceCache.get(font) != null)
        {
            if(typefaceCache.get(font).get() != null)
            {
                return typefaceCache.get(font).get();
            }
        }

        //Not cached: load from the font directory, then check that the font is downloaded
        Typeface typeface = Typeface.createFromFile(FontUtils.getFontDir(MyApplication.getInstance()) + File.separator + font);
        // The typeface is created before the download check. A font that fails the check therefore
        // throws and is not cached even though creation succeeded, and getTypefaceSafe turns that
        // into DEFAULT.
        if(!FontUtils.isFontDownloaded(MyApplication.getInstance(), font))
        {
            throw new RuntimeException();
        }
        typefaceCache.put(font, new SoftReference<Typeface>(typeface));
        return typeface;
    }


    public static String getFontAssetPath(int id)
    {
        String name = "";
        // Id 0 and any id outside 1..8 keep the empty string.
        switch(id)
        {
            case 0:
                break;
            case 1:
                name = "fonts/RobotoCondensed-Regular.ttf";
                break;
            case 2:
                name = "fonts/Roboto-Regular.ttf";
                break;
            case 3:
                name = "fonts/RobotoSlab-Regular.ttf";
                break;
            case 4:
                name = "fonts/Roboto-Medium.ttf";
                break;
            case 5:
                name = "fonts/indian-script.ttf";
                break;
            case 6:
                name = "fonts/dancing-script.ttf";
                break;
            case 7:
                name = "fonts/OpenDyslexic-Regular.otf";
                break;
            case 8:
                name = "fonts/Jost-Regular.ttf";
                break;
        }
        return name;
    }

}
