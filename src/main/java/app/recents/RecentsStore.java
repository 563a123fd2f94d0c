package app.recents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.util5.LruMap;
import app.settings.AppSettings;
import org.apache.commons.lang3.BooleanUtils;

import net.dean.jraw.models.Submission;

/**
 * Lazily created singleton over one static map shared by all callers.
 */
public class RecentsStore {

    private static RecentsStore instance;

    /**
     * Capped at 100 entries; each submission is both key and value, and the synchronized wrapper
     * guards single calls only.
     */
    private static Map<Submission, Submission> cache = Collections.synchronizedMap(new LruMap<Submission, Submission>(100));

    public static RecentsStore getInstance() {
        if (instance == null) {
            instance = new RecentsStore();
        }
        return instance;
    }

    public void clearCache() {
        cache.clear();
    }

    private RecentsStore() {
    }

    public List<Submission> getRecent() {
        List<Submission> result = new ArrayList<>(cache.keySet());
        // Reversed so the entry the map lists last comes first in the returned copy.
        Collections.reverse(result);
        return result;
    }

    /**
     * Null input, or recents turned off, leaves the store unchanged.
     */
    public void addRecent(Submission s) {
        if (s == null) {
            return;
        }
        if (!AppSettings.storeHistory) {
            return;
        }
        // Skips submissions whose isNsfw() is not false unless storeNsfwHistory is set.
        if (!BooleanUtils.isFalse(s.isNsfw()) && !AppSettings.storeNsfwHistory) {
            return;
        }

        // Re-insert so the submission becomes the most recent entry
        cache.remove(s);
        cache.put(s, s);
    }

    /**
     * Remove a single recent item from the store
     *
     * @param s Item to remove.
     */
    public void removeRecent(Submission s) {
        cache.remove(s);
    }
}
