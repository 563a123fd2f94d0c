/*
 * Builds and caches the HTML page for the rich text editor. A template string is decoded through
 * ApiKeyDecryptor, its ||…|| placeholders are filled with colors and font settings from the theme
 * for the given context, and its [[[[…]]]] markers are replaced with decoded CSS and script text.
 * The single instance listens for theme changes, so a change drops the cached page and the next
 * buildHtml call rebuilds it.
 */
package app.html;

import android.content.Context;
import android.net.Uri;

import theme.ThemeCache;
import theme.ThemeManager;

import app.codec.ApiKeyDecryptor;
import app.theme.FontPrefs;
import app.util5.AppUtils;
import app.util5.ColorUtils;
import app.util5.FileUtils;

import java.io.File;

import o.o.joey.MyApplication;
import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

public class EditorHtmlBuilder implements ThemeManager.ThemeListener {
    private static EditorHtmlBuilder instance;
    /**
     * Shared by all callers. Null means the next buildHtml call rebuilds the page.
     */
    private static String cachedHtml;

    private EditorHtmlBuilder() {
        ThemeManager.getInstance().addListener(this);
    }


    public static EditorHtmlBuilder getInstance() {
        if (instance == null) {
            instance = new EditorHtmlBuilder();
        }
        return instance;
    }

    private static String loadRichEditor() {
        return ApiKeyDecryptor.decrypt(AppUtils.getString2(R.string.richeditor));
    }


    private static String loadGarmiCss() {
        return ApiKeyDecryptor.decrypt(AppUtils.getString2(R.string.garmicss));
    }

    private static String loadEgarmiJs() {
        return ApiKeyDecryptor.decrypt(FileUtils.readAssetText(MyApplication.getInstance(), "egarmi.js"));
    }

    private static String loadEditorJs() {
        return ApiKeyDecryptor.decrypt(AppUtils.getString2(R.string.editorjs));
    }


    @Override
    public void onThemeChanged(boolean isDark) {
        cachedHtml = null;
    }

    public String buildHtml(Context c) {

        // A cached page is returned even for a null context, so the context only matters during a
        // rebuild.
        if (cachedHtml != null) {
            return cachedHtml;
        }

        // With no context the theme cannot be resolved, so an empty string is returned and nothing
        // is cached.
        if (c == null) {
            return "";
        }

        String toReturn = loadRichEditor();
        toReturn = StringUtils.replace(toReturn, "||main-text-color||", ColorUtils
                .toHexString(ThemeCache.getThemeForContext(c).getMainTextColor()));
        toReturn = StringUtils.replace(toReturn, "||subject-background-color||", ColorUtils
                .toHexString(ThemeCache.getThemeForContext(c).getSubjectBackground()));
        toReturn = StringUtils.replace(toReturn, "||font-size||", FontPrefs.getInstance().getCommentFontSize() + "");
        toReturn = StringUtils.replace(toReturn, "||link-color||", ColorUtils
                .toHexString(ThemeCache.getThemeForContext(c).getLinkColor()));
        toReturn = StringUtils.replace(toReturn, "||tint-color||", ColorUtils
                .toHexString(ThemeCache.getThemeForContext(c).getTintColor()));
        toReturn = StringUtils.replace(toReturn, "||canvas-color||", ColorUtils
                .toHexString(ThemeCache.getThemeForContext(c).getCanvasColor()));

        // If the typeface path cannot become a file URI, the ||default-font-url|| placeholder
        // stays in the page.
        try {
            toReturn = StringUtils.replace(toReturn, "||default-font-url||",
                    String.valueOf(Uri.fromFile(new File(FontPrefs.getInstance().getCommentTypeface().getAssetPath()))));

        } catch (Throwable ignored) {
        }
        // Assets are inserted after the placeholders are filled, so placeholder-like text inside
        // them is left as is.
        toReturn = StringUtils.replace(toReturn, "[[[[garmi.css]]]]", loadGarmiCss());
        toReturn = StringUtils.replace(toReturn, "[[[[garmi.js]]]]", loadEgarmiJs());
        toReturn = StringUtils.replace(toReturn, "[[[[editor.js]]]]", loadEditorJs());

        cachedHtml = toReturn;

        return toReturn;
    }
}
