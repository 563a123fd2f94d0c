/*
 * Saves and loads a typed Set as a Gson JSON string under one SharedPreferences key. getSet never
 * returns null and gives an empty set for null arguments, a missing key or a failed parse.
 */
package app.util5;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class SetPrefsStore {

    public static <E> Set<E> getSet(SharedPreferences sharedPrefs, String key, Class<E> type) {
        Set<E> setOfTypes = new HashSet<>();
        if (sharedPrefs == null || key == null) {
            return setOfTypes;
        }
        try {
            Gson gson = new Gson();
            String replySubIdJson = sharedPrefs.getString(key, null);
            if (replySubIdJson == null) {
                return setOfTypes;
            }
            // Type erasure hides E at runtime, so the Set<E> type is built from the Class argument
            // for Gson to deserialize elements correctly.
            Type setOfTypeObject = TypeToken.getParameterized(Set.class, type).getType();
            setOfTypes = gson.fromJson(replySubIdJson, setOfTypeObject);
        } catch (Throwable e) {
            return new HashSet<>();
        }
        return setOfTypes;
    }

    public static <E> void saveSet(SharedPreferences sharedPrefs, String key, Set<E> setOfTypes) {
        if (sharedPrefs == null || key == null) return;
        Gson gson = new Gson();
        String setJson = gson.toJson(setOfTypes);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, setJson);
        // apply() writes in the background, so a read right after this call still sees the new
        // value in memory.
        editor.apply();
    }
}
