/*
 * Stores and resolves per-area font choices (comment, comment info, post info, title, question,
 * answer) in a private SharedPreferences file, along with fixed size bounds and stored sizes. Each
 * typeface getter reads a stored key and resolves it through resolveOption into either a
 * BuiltinFont constant or a file-backed entry. On any failure the getter deletes the stored key
 * and returns that area's default. The options and index getters build the picker list from the
 * builtin constants plus the current custom entry, post-info settings delegate to comment-info
 * ones while the shared flag is set, and the cleanup methods use the resolved keys to decide which
 * font files to keep.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import o.o.joey.MyApplication;
import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.FontCache;
import app.util5.FileUtils;

import fonts.FontUtils;

public class FontPrefs {

    /**
     * Created by getInstance on the first call and reused afterwards.
     */
    private static FontPrefs instance;
    /**
     * Backing store named "font_prefs", opened in private mode from the application context, so
     * every accessor reads and writes the same file.
     */
    private final SharedPreferences prefs;

    private FontPrefs() {
        prefs = MyApplication.getInstance().getSharedPreferences("font_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh mutable list of every BuiltinFont constant in declaration order, so callers
     * can append to it.
     */
    private List<FontOption> builtinOptions() {
        List<FontOption> options = new ArrayList<>();
        options.addAll(Arrays.asList(BuiltinFont.values()));
        return options;
    }

    /**
     * Keys that look like file paths are loaded through FontCache first, so an unloadable file
     * throws here before FontEntry wraps it. Other keys must equal a BuiltinFont constant name, or
     * valueOf throws IllegalArgumentException. Callers catch any Throwable: a stored "Bold" that
     * matches no constant is removed, and the default is returned.
     */
    private FontOption resolveOption(String optionPath) throws Throwable {
        if (FontPrefs.this.isFilePath(optionPath)) {
            FontCache.loadTypefaceFromFile(optionPath);
            return FontEntry.getInstance(optionPath);
        } else {
            return BuiltinFont.valueOf(optionPath);
        }
    }

    /**
     * Builtin keys are enum names and contain no dot, so "Slab" goes to valueOf while "x.ttf" goes
     * to file loading.
     */
    private boolean isFilePath(String optionPath) {
        return StringUtils.contains(optionPath, ".");
    }

    /**
     * Null keys are ignored. Removal uses apply, so the in-memory preferences change at once and
     * the disk write happens later.
     */
    private void removePref(String key) {
        if (key == null) {
            return;
        }
        prefs.edit().remove(key).apply();
    }

    /**
     * Only FontEntry instances count as custom, because builtin constants are already in the base
     * list.
     */
    private static boolean isCustomOption(FontOption o) {
        return o instanceof FontEntry;
    }

    /**
     * Appends the current choice only when it is custom, so the list holds the seven builtins,
     * followed by the custom entry at index 7 if there is one.
     */
    private List<FontOption> optionsIncluding(FontOption current) {
        List<FontOption> options = builtinOptions();
        if (isCustomOption(current)) {
            options.add(current);
        }
        return options;
    }

    /**
     * Creates the shared instance on the first call; every later call returns the same object and
     * therefore the same preferences.
     */
    public static FontPrefs getInstance() {
        if (instance == null) {
            instance = new FontPrefs();
        }
        return instance;
    }

    /**
     * General font sizes run from 8 to 24, and the default minimum is the same 8.
     */
    public int getMaxFontSize() {
        return 24;
    }

    public int getMinFontSize() {
        return 8;
    }

    public int getDefaultMinFontSize() {
        return getMinFontSize();
    }

    /**
     * Title sizes are bounded 16 to 20, and the stored title size defaults to 16, the lower bound.
     */
    public int getMinTitleSize() {
        return 16;
    }

    public int getMaxTitleSize() {
        return 20;
    }

    /**
     * While post info follows comment info, the comment-info size is returned; the stored
     * post-info size (default 12) is ignored but kept.
     */
    public int getPostInfoFontSize() {
        if (isPostInfoSameAsComment()) {
            return getCommentInfoFontSize();
        }
        return prefs.getInt("PREF_POST_INFO_FONT_SIZE", 12);
    }

    /**
     * Defaults to Jost_regular. While the shared flag is set, it returns the comment-info typeface
     * and leaves the stored post-info key untouched.
     */
    public FontOption getPostInfoTypeface() {
        if (isPostInfoSameAsComment()) {
            return getCommentInfoTypeface();
        }
        try {
            String optionPath = prefs.getString("PREF_POST_INFO_TYPEFACE", BuiltinFont.Jost_regular.getKey());
            return resolveOption(optionPath);
        } catch (Throwable e) {
            removePref("PREF_POST_INFO_TYPEFACE");
            return BuiltinFont.Jost_regular;
        }
    }

    public Integer getQaFontSize() {
        return prefs.getInt("PREF_QA_FONT_SIZE", 14);
    }

    public FontOption getQuestionTypeface() {
        try {
            String optionPath = prefs.getString("PREF_QUESTION_TYPEFACE", BuiltinFont.System.getKey());
            return resolveOption(optionPath);
        } catch (Throwable e) {
            removePref("PREF_QUESTION_TYPEFACE");
            return BuiltinFont.System;
        }
    }

    public int getTitleFontSize() {
        return prefs.getInt("PREF_TITLE_FONT_SIZE", 16);
    }

    public FontOption getTitleTypeface() {
        try {
            String optionPath = prefs.getString("PREF_TITLE_TYPEFACE", BuiltinFont.Jost_regular.getKey());
            return resolveOption(optionPath);
        } catch (Throwable e) {
            removePref("PREF_TITLE_TYPEFACE");
            return BuiltinFont.Jost_regular;
        }
    }

    /**
     * Read by every post-info getter; false by default, so post info has its own settings.
     */
    public boolean isPostInfoSameAsComment() {
        return prefs.getBoolean("PREF_POST_INFO_FONT_SAME_AS_COMMENT_INFO", false);
    }

    /**
     * Each setter writes one key with apply, so the next getter call sees the new value
     * immediately while the disk write runs in the background.
     */
    public void setCommentFontSize(int fontSize) {
        prefs.edit().putInt("PREF_COMMENT_FONT_SIZE", fontSize).apply();
    }

    public void setCommentInfoFontSize(int fontSize) {
        prefs.edit().putInt("PREF_COMMENT_INFO_FONT_SIZE", fontSize).apply();
    }

    /**
     * Typeface setters store getKey(). For builtins that is the constant name, which resolveOption
     * maps back through valueOf; a file entry's key must contain a dot to be read as a path again.
     */
    public void setAnswerTypeface(FontOption typeface) {
        prefs.edit().putString("PREF_ANSWER_TYPEFACE", typeface.getKey()).apply();
    }

    public void setCommentInfoTypeface(FontOption typeface) {
        prefs.edit().putString("PREF_COMMENT_INFO_TYPEFACE", typeface.getKey()).apply();
    }

    public void setCommentTypeface(FontOption typeface) {
        prefs.edit().putString("PREF_COMMENT_TYPEFACE", typeface.getKey()).apply();
    }

    public void setPostInfoTypeface(FontOption typeface) {
        prefs.edit().putString("PREF_POST_INFO_TYPEFACE", typeface.getKey()).apply();
    }

    public void setQuestionTypeface(FontOption typeface) {
        prefs.edit().putString("PREF_QUESTION_TYPEFACE", typeface.getKey()).apply();
    }

    public void setTitleTypeface(FontOption typeface) {
        prefs.edit().putString("PREF_TITLE_TYPEFACE", typeface.getKey()).apply();
    }

    public void setPostInfoFontSize(int fontSize) {
        prefs.edit().putInt("PREF_POST_INFO_FONT_SIZE", fontSize).apply();
    }

    public void setPostInfoSameAsComment(boolean sameAsComment) {
        prefs.edit().putBoolean("PREF_POST_INFO_FONT_SAME_AS_COMMENT_INFO", sameAsComment).apply();
    }

    public void setQaFontSize(int fontSize) {
        prefs.edit().putInt("PREF_QA_FONT_SIZE", fontSize).apply();
    }

    public void setTitleFontSize(int fontSize) {
        prefs.edit().putInt("PREF_TITLE_FONT_SIZE", fontSize).apply();
    }

    /**
     * deleteFontFiles first removes files that FontUtils rejects, then pruneUnusedFonts removes
     * remaining files not referenced by any setting.
     */
    public void clearFonts() {
        deleteFontFiles();
        pruneUnusedFonts();
    }

    /**
     * Deletes only files that FontUtils.isValidFontFile rejects. A failure on one file is skipped,
     * and any other failure, such as a directory that cannot be listed, ends the pass silently.
     */
    public void deleteFontFiles() {
        try {
            File fontDir = new File(FontUtils.getFontDir(MyApplication.getInstance()));
            File[] fontFiles = fontDir.listFiles();
            for (File file : fontFiles) {
                if (!FontUtils.isValidFontFile(file)) {
                    try {
                        file.delete();
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Collects the key of every area's current typeface and passes them to FileUtils.deleteExcept
     * for the font directory. A getter that fails to resolve removes its key and returns the
     * default, so that setting's file is not in the keep list.
     */
    public void pruneUnusedFonts() {
        List<String> fontPathsToKeep = new ArrayList<>();
        fontPathsToKeep.add(getCommentTypeface().getKey());
        fontPathsToKeep.add(getTitleTypeface().getKey());
        fontPathsToKeep.add(getCommentInfoTypeface().getKey());
        fontPathsToKeep.add(getPostInfoTypeface().getKey());
        // getPostInfoTypeface returns the comment-info typeface while the flag is set. The stored
        // post-info key is therefore read directly, so its file is kept for when the flag is
        // cleared.
        if (isPostInfoSameAsComment()) {
            fontPathsToKeep.add(prefs.getString("PREF_POST_INFO_TYPEFACE", BuiltinFont.Jost_regular.getKey()));
        }
        fontPathsToKeep.add(getQuestionTypeface().getKey());
        fontPathsToKeep.add(getAnswerTypeface().getKey());
        FileUtils.deleteExcept(new File(FontUtils.getFontDir(MyApplication.getInstance())), fontPathsToKeep);
    }

    /**
     * Defaults to Slab, the same default as the comment typeface.
     */
    public FontOption getAnswerTypeface() {
        try {
            String optionPath = prefs.getString("PREF_ANSWER_TYPEFACE", BuiltinFont.Slab.getKey());
            return resolveOption(optionPath);
        } catch (Throwable e) {
            removePref("PREF_ANSWER_TYPEFACE");
            return BuiltinFont.Slab;
        }
    }

    public int getCommentFontSize() {
        return prefs.getInt("PREF_COMMENT_FONT_SIZE", 14);
    }

    /**
     * Default comment-info size is 10, while the comment size defaults to 14.
     */
    public int getCommentInfoFontSize() {
        return prefs.getInt("PREF_COMMENT_INFO_FONT_SIZE", 10);
    }

    /**
     * Defaults to Condensed; the post-info getters fall through to this while the shared flag is
     * set.
     */
    public FontOption getCommentInfoTypeface() {
        try {
            String optionPath = prefs.getString("PREF_COMMENT_INFO_TYPEFACE", BuiltinFont.Condensed.getKey());
            return resolveOption(optionPath);
        } catch (Throwable e) {
            removePref("PREF_COMMENT_INFO_TYPEFACE");
            return BuiltinFont.Condensed;
        }
    }

    public FontOption getCommentTypeface() {
        try {
            String optionPath = prefs.getString("PREF_COMMENT_TYPEFACE", BuiltinFont.Slab.getKey());
            return resolveOption(optionPath);
        } catch (Throwable e) {
            removePref("PREF_COMMENT_TYPEFACE");
            return BuiltinFont.Slab;
        }
    }

    /**
     * Finds the current choice with List.indexOf in a freshly built options list, giving -1 if it
     * is absent; every *Index method follows this pattern. For example, a builtin Slab sits at
     * index 6 in declaration order.
     */
    public int getAnswerIndex() {
        return getAnswerOptions().indexOf(getAnswerTypeface());
    }

    public List<FontOption> getAnswerOptions() {
        FontOption current = getAnswerTypeface();
        return optionsIncluding(current);
    }

    public int getCommentInfoIndex() {
        return getCommentInfoOptions().indexOf(getCommentInfoTypeface());
    }

    public List<FontOption> getCommentInfoOptions() {
        FontOption current = getCommentInfoTypeface();
        return optionsIncluding(current);
    }

    public int getCommentIndex() {
        return getCommentOptions().indexOf(getCommentTypeface());
    }

    public List<FontOption> getCommentOptions() {
        FontOption current = getCommentTypeface();
        return optionsIncluding(current);
    }

    /**
     * While the flag is set, both the list and the index come from comment info, so the picker
     * shows and selects the comment-info choice.
     */
    public int getPostInfoIndex() {
        if (isPostInfoSameAsComment()) {
            return getCommentInfoIndex();
        }
        return getPostInfoOptions().indexOf(getPostInfoTypeface());
    }

    public List<FontOption> getPostInfoOptions() {
        if (isPostInfoSameAsComment()) {
            return getCommentInfoOptions();
        }
        FontOption current = getPostInfoTypeface();
        return optionsIncluding(current);
    }

    public int getQuestionIndex() {
        return getQuestionOptions().indexOf(getQuestionTypeface());
    }

    public List<FontOption> getQuestionOptions() {
        FontOption current = getQuestionTypeface();
        return optionsIncluding(current);
    }

    public int getTitleIndex() {
        return getTitleOptions().indexOf(getTitleTypeface());
    }

    public List<FontOption> getTitleOptions() {
        FontOption current = getTitleTypeface();
        return optionsIncluding(current);
    }

    /**
     * Compares the id against integer resources in order and returns that setting's stored size.
     * Negative ids and ids matching no resource give null, hence the boxed return type.
     */
    public Integer getFontSizeForSetting(int settingId) {
        if (settingId < 0) {
            return null;
        }
        if (settingId == AppUtils.getIntegerResource(R.integer.font_size_comment_info)) {
            return getCommentInfoFontSize();
        } else if (settingId == AppUtils.getIntegerResource(R.integer.font_size_post_info)) {
            return getPostInfoFontSize();
        } else if (settingId == AppUtils.getIntegerResource(R.integer.font_size_comment)) {
            return getCommentFontSize();
        } else if (settingId == AppUtils.getIntegerResource(R.integer.font_size_title)) {
            return getTitleFontSize();
        } else if (settingId == AppUtils.getIntegerResource(R.integer.font_size_q_a)) {
            return getQaFontSize();
        }
        return null;
    }

    /**
     * Negative ids and ids matching no resource give null. The literal branches pass fixed ids
     * straight to FontCache, so they ignore every stored preference.
     */
    public Typeface getTypefaceForSetting(int typefaceSettingId) {
        if (typefaceSettingId < 0) {
            return null;
        }
        // handle the user-configurable typeface settings
        if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_comment_info)) {
            return getCommentInfoTypeface().getTypeface();
        } else if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_post_info)) {
            return getPostInfoTypeface().getTypeface();
        } else if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_comment)) {
            return getCommentTypeface().getTypeface();
        } else if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_title)) {
            return getTitleTypeface().getTypeface();
        } else if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_question)) {
            return getQuestionTypeface().getTypeface();
        } else if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_answer)) {
            return getAnswerTypeface().getTypeface();
        }
        // handle settings of builtin literal typefaces
        if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_literal_dancing_script)) {
            // Four of these ids equal BuiltinFont typefaceIds (4 Medium, 8 Jost_regular, 2
            // Regular, 3 Slab), so those literals perform the same FontCache lookup as the
            // matching constants.
            return FontCache.getTypeface(6);
        } else if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_literal_roboto_medium)) {
            return FontCache.getTypeface(4);
        } else if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_literal_jost_regular)) {
            return FontCache.getTypeface(8);
        } else if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_literal_roboto_regular)) {
            return FontCache.getTypeface(2);
        } else if (typefaceSettingId == AppUtils.getIntegerResource(R.integer.typeface_literal_roboto_slab)) {
            return FontCache.getTypeface(3);
        }
        return null;
    }

    /**
     * Shared shape for builtin and file-backed fonts; getKey is the value persisted in preferences
     * and must round-trip through resolveOption.
     */
    public interface FontOption {
        String getKey();

        String getDisplayName();

        String getAssetPath();

        Typeface getTypeface();
    }

    /**
     * Declaration order fixes picker positions, and name() is the persisted key, so renaming a
     * constant makes stored values fail valueOf and fall back to the default.
     */
    public enum BuiltinFont implements FontOption {
        System(-1, R.string.typeface_Sytem),
        Jost_regular(8, R.string.typeface_JostRegular),
        Open_dyslexic(7, R.string.typeface_open_dyslexic),
        Condensed(1, R.string.typeface_Condensed),
        Medium(4, R.string.typeface_Medium),
        Regular(2, R.string.typeface_Regular),
        Slab(3, R.string.typeface_slab);

        /**
         * Passed to FontCache for both the typeface and the asset path; System uses -1.
         */
        private final int typefaceId;
        private final int labelRes;

        BuiltinFont(int typefaceId, int labelRes) {
            this.typefaceId = typefaceId;
            this.labelRes = labelRes;
        }

        @Override
        public String getDisplayName() {
            // Looked up from string resources on each call rather than cached.
            return MyApplication.getInstance().getString(labelRes);
        }

        @Override
        public String getKey() {
            return name();
        }

        @Override
        public Typeface getTypeface() {
            return FontCache.getTypeface(typefaceId);
        }

        @Override
        public String getAssetPath() {
            // A blank asset path yields an empty string; otherwise the path gets the
            // "/android_asset/" prefix, e.g. "fonts/a.ttf" becomes "/android_asset/fonts/a.ttf".
            String path = FontCache.getFontAssetPath(this.typefaceId);
            if (StringUtils.isBlank(path)) {
                return "";
            }
            return "/android_asset/" + path;
        }
    }
}
