/*
 * Stores each list in SharedPreferences as one JSON array string per key and reads it back, with
 * default-valued fallbacks when data is missing or unreadable.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;

import org.apache.commons.lang3.StringUtils;

public class PrefsListUtil
{
    /**
     * Returns a new list that is empty when the key is missing, the JSON is invalid or the array
     * is empty. The type argument is not consulted.
     */
    public static <T> List<T> readList(SharedPreferences preferences, String key, T type)
    {
        List<T> histories = new ArrayList<>();

        // The sentinel default tells a missing key apart from a stored value; a stored value equal
        // to the sentinel is also treated as missing.
        final String notSetYet = "dhenchu";
        String chunks = preferences.getString(key, notSetYet);

        if (!StringUtils.equals(chunks, notSetYet))
        {
            try
            {
                JSONArray array = new JSONArray(chunks);

                if (array.length() <= 0)
                {
                    return histories;
                }
                else
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        try
                        {
                            // Under erasure this cast is unchecked, so elements of any type are
                            // added here. The catch only handles failures from array.get.
                            histories.add((T)array.get(i));
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            }
            catch (JSONException e)
            {
            }
        }

        return histories;
    }

    /**
     * Reads from the private preferences file named name. A missing application instance, or an
     * empty name or key, returns defVal.
     */
    public static long getLongPref(String name, String key, long defVal)
    {
        Context c = MyApplication.getInstance();
        if (c != null && !StringUtils.isEmpty(name) && !StringUtils.isEmpty(key))
        {
            SharedPreferences sharedPreferences = c.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sharedPreferences.getLong(key, defVal);
        }

        return defVal;
    }

    public static <T> void writeList(SharedPreferences preferences, String key, List<T> items)
    {
        JSONArray json = new JSONArray();

        // A null list leaves the stored value unchanged, while an empty list stores "[]".
        if (items == null)
        {
            return;
        }
        else
        {
            for (T media : items)
            {
                json.put(media);
            }
        }

        // apply() writes asynchronously, although a readList call on the same SharedPreferences
        // sees the new value at once.
        preferences.edit().putString(key, json.toString()).apply();
    }

}
