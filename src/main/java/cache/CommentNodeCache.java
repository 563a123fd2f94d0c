/*
 * Caches comment nodes by id for the whole process, holding each node only weakly. Entries whose
 * node was collected are pruned only when a put leaves more than 100 keys. Until then a key can
 * stay present while getComment returns null for it.
 */
package cache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dean.jraw.models.CommentNode;

public class CommentNodeCache {

    private static final CommentNodeCache instance = new CommentNodeCache();

    private CommentNodeCache() {

    }

    public static CommentNodeCache getInstance() {
        return instance;
    }

    Map<String, WeakReference<CommentNode>> comments = new HashMap<>();

    /**
     * Keys are gathered first and removed afterwards, because removing from the HashMap while
     * iterating its keySet would throw ConcurrentModificationException.
     */
    private void evictCleared() {

        List<String> keysToDelete = new ArrayList<>();

        for (String key : comments.keySet()) {
            if (comments.get(key).get() == null) {
                keysToDelete.add(key);
            }
        }

        for (String key : keysToDelete) {
            comments.remove(key);
        }
    }

    public CommentNode getComment(String id) {
        if (id == null) {
            return null;
        }

        if (comments.containsKey(id)) {
            return comments.get(id).get();
        }

        return null;
    }

    public void putComment(String id, CommentNode node) {
        comments.put(id, new WeakReference<CommentNode>(node));
        // For example, the 101st key triggers a scan; if no node has been collected, the size
        // stays at 101 and every later put scans again.
        if (comments.size() > 100) {
            evictCleared();
        }
    }
}
