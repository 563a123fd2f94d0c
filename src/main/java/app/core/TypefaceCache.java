/*
 * Loads typefaces from bundled assets by numeric id or from downloaded font files by name, caching
 * each in one shared map through soft references so memory pressure can drop them. Integer and
 * String keys share the map without colliding, since a boxed int never equals a String. Loading
 * failures fall back to Typeface.DEFAULT.
 */
package app.core;

import android.graphics.Typeface;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import fonts.FontUtils;
import org.apache.commons.lang3.StringUtils;
import o.o.joey.MyApplication;

public class TypefaceCache {
    private static HashMap<Object, SoftReference<Typeface>> typefaceCache = new HashMap<>();

    public static Typeface getTypefaceById(int type) {
        // The int is boxed to Integer for the lookup; a cleared soft reference falls through to a
        // fresh load.
        SoftReference<Typeface> typefaceSoftReference = typefaceCache.get(type);
        if (typefaceSoftReference != null) {
            Typeface typeFace = typefaceSoftReference.get();
            if (typeFace != null) {
                return typeFace;
            }
        }

        String path = getFontPath(type);
        // Type 0 and unknown types map to an empty path and return the default typeface without
        // caching it.
        if (StringUtils.isEmpty(path)) {
            return Typeface.DEFAULT;
        }

        Typeface typeFace = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), path);

        typefaceCache.put(type, new SoftReference<>(typeFace));

        return typeFace;
    }

    public static Typeface getTypefaceSafe(String fontId) {
        try {
            return loadTypefaceFile(fontId);
        } catch (Throwable throwable) {
            // After a failure, a font file not recorded as downloaded is deleted, and this call
            // still returns Typeface.DEFAULT.
            if (!FontUtils.isFontDownloaded(MyApplication.getInstance(), fontId)) {
                FontUtils.deleteFont(MyApplication.getInstance(), fontId);
            }
        }
        return Typeface.DEFAULT;
    }

    public static Typeface loadTypefaceFile(String fontId) throws Throwable {
        // A cached typeface is returned only while its soft reference is still set.
        if (typefaceCache.get(fontId) != null && typefaceCache.get(fontId).get() != null) {
            return typefaceCache.get(fontId).get();
        }
        Typeface typeFace =
                Typeface.createFromFile(FontUtils.getFontDir(MyApplication.getInstance()) + File.separator + fontId);
        // The file is loaded before the download check, so a font not recorded as downloaded
        // throws even if the file parsed, and nothing is cached for it.
        if (!FontUtils.isFontDownloaded(MyApplication.getInstance(), fontId)) {
            throw new RuntimeException();
        }
        typefaceCache.put(fontId, new SoftReference<>(typeFace));
        return typeFace;
    }

    public static String getFontPath(int type) {
        String path;
        switch (type) {
            // Default shares the case 0 branch, so any unlisted type also yields an empty path.
            default:
            case 0:
                path = "";
                break;
            case 2:
                //Regular Roboto
                path = "fonts/Roboto-Regular.ttf";
                break;
            case 1:
                //Robot Condensed
                path = "fonts/RobotoCondensed-Regular.ttf";
                break;
            case 3:
                //Roboto Slab
                path = "fonts/RobotoSlab-Regular.ttf";
                break;
            case 4:
                //Roboto Medium
                path = "fonts/Roboto-Medium.ttf";
                break;
            case 5:
                //Indian Script
                path = "fonts/indian-script.ttf";
                break;
            case 6:
                //Dancing Script
                path = "fonts/dancing-script.ttf";
                break;
            case 7:
                //Open Dyslexia
                path = "fonts/OpenDyslexic-Regular.otf";
                break;
            case 8:
                path = "fonts/Jost-Regular.ttf";
                break;
        }
        return path;
    }
}
