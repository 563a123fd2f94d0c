/*
 * Stores and reads the free-text tag given to each username in a private preferences file. The
 * lower-cased name is the key, so "Alice" and "alice" share one tag. The instance is created on
 * first use and then shared.
 */
package app.usertag;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

import org.apache.commons.lang3.StringUtils;

/**
 * The tags a user gives other users, kept by lower-cased username in the "user_tags" file.
 */
public class UserTags {
    private static UserTags instance;
    private SharedPreferences prefs;

    private UserTags() {
        this.prefs = MyApplication.getInstance().getSharedPreferences("user_tags", Context.MODE_PRIVATE);
    }

    public static UserTags getInstance() {
        if (instance == null) {
            instance = new UserTags();
        }
        return instance;
    }

    /**
     * A null username becomes the empty string before lower-casing, so every null lookup shares
     * one entry.
     */
    private static String key(String username) {
        return StringUtils.lowerCase(StringUtils.defaultString(username));
    }

    public String getTagText(String username) {
        return prefs.getString(key(username), "");
    }

    /**
     * A tag made only of whitespace counts as no tag.
     */
    public boolean hasTag(String username) {
        return !StringUtils.isBlank(getTagText(username));
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getTagText already sees the new tag.
     */
    public void setTag(String username, String tag) {
        prefs.edit().putString(key(username), tag).apply();
    }

    public void removeTag(String username) {
        prefs.edit().remove(key(username)).apply();
    }
}
