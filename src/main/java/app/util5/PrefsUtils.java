/*
 * Stores lists in SharedPreferences as JSON array strings and reads a long from a named
 * preferences file. Both fall back to defaults on missing or bad input.
 */
package app.util5;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefsUtils {

    public static <T> List<T> readList(SharedPreferences prefs, String name, T defval) {
        List<T> list = new ArrayList<>();
        // The sentinel default marks a missing key. The comparison ignores case, so a stored value
        // equal to it in any case also reads as an empty list; malformed JSON gives an empty list
        // too.
        final String json = prefs.getString(name, "dhenchu");
        if (!org.apache.commons.lang3.StringUtils.equalsIgnoreCase(json, "dhenchu")) {
            try {
                final JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // The cast is unchecked, so each element keeps whatever type JSONArray
                        // parsed it as.
                        final T val = (T) jsonArray.get(i);
                        list.add(val);
                    } catch (final Exception e) {
                    }
                }
            } catch (final JSONException e) {
            }
        }
        return list;
    }

    public static long getLong(final String name, final String key, final long defaultValue) {
        final Context context = MyApplication.getInstance();

        long ret = defaultValue;
        if (context != null && !org.apache.commons.lang3.StringUtils.isBlank(name) && !org.apache.commons.lang3.StringUtils.isBlank(key)) {
            final SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            ret = prefs.getLong(key, defaultValue);
        }
        return ret;
    }

    public static <T> void writeList(SharedPreferences prefs, String name, List<T> list) {
        final JSONArray jsonArray = new JSONArray();
        if (list == null) {
            // A null list writes nothing and leaves the stored value as it was; apply saves
            // asynchronously.
            return;
        }
        for (final T el : list) {
            jsonArray.put(el);
        }
        final String json = jsonArray.toString();
        prefs.edit().putString(name, json).apply();
    }
}
