/*
 * Font choice backed by a font file name: getInstance keeps one FontEntry per name in a static
 * map, and that name serves as the option key, the typeface cache lookup and the file name under
 * the app's font directory, while the display name comes from FontUtils.
 */
package app.theme;

import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.util5.FontCache;

import fonts.FontUtils;

import o.o.joey.MyApplication;

public class FontEntry implements FontPrefs.FontOption {
    private String name;
    private static Map<String, FontEntry> cache = new HashMap<>();

    private FontEntry(String name) {
        this.name = name;
    }

    public static FontEntry getInstance(String name) {
        FontEntry fontEntry = cache.get(name);
        if (fontEntry == null) {
            fontEntry = new FontEntry(name);
            cache.put(name, fontEntry);
        }
        return fontEntry;
    }

    @Override
    public String getDisplayName() {
        return FontUtils.getFontFamily(name);
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public Typeface getTypeface() {
        return FontCache.getTypefaceSafe(name);
    }

    @Override
    public String getAssetPath() {
        // The path is the font directory, the platform separator, then the name unchanged.
        return FontUtils.getFontDir(MyApplication.getInstance()) + File.separator + name;
    }
}
