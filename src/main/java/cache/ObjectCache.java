/*
 * Process-wide store of arbitrary objects by string id, held weakly in a ConcurrentHashMap. When a
 * put leaves more than 100 entries, every entry whose object was collected is removed. get returns
 * null for an unknown id, a null id, or a collected object alike.
 */
package cache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectCache {

    private static final ObjectCache instance = new ObjectCache();

    private ObjectCache() {

    }

    public static ObjectCache getInstance() {
        return instance;
    }

    /**
     * ConcurrentHashMap rejects null keys, which is why put and remove ignore a null id.
     */
    Map<String, WeakReference<Object>> entries = new ConcurrentHashMap<>();

    private void evictCleared() {

        List<String> keysToDelete = new ArrayList<>();

        // The entrySet iterator of a ConcurrentHashMap does not throw if other threads change the
        // map during the scan.
        for (Map.Entry<String, WeakReference<Object>> e : entries.entrySet()) {
            if (e.getValue().get() == null) {
                keysToDelete.add(e.getKey());
            }
        }

        for (String key : keysToDelete) {
            entries.remove(key);
        }
    }

    public Object get(String id) {
        if (id == null) {
            return null;
        }

        if (entries.containsKey(id)) {
            return entries.get(id).get();
        }

        return null;
    }

    public void put(String id, Object entry) {

        if (id == null) {
            return;
        }

        // A null entry is still wrapped and stored; get then returns null for it, and the next
        // eviction scan removes it.
        entries.put(id, new WeakReference<Object>(entry));
        if (entries.size() > 100) {
            evictCleared();
        }
    }

    public void remove(String id) {
        if (id == null) {
            return;
        }

        entries.remove(id);
    }

}
