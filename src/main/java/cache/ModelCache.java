/*
 * Maps ids to weakly held comment list adapters for the whole process, with no pruning. An entry
 * whose adapter was collected stays as a key, and get returns null for it. get refuses null or
 * empty ids through StringUtils.isEmpty, while put refuses only null ids or models, so an empty id
 * can be stored but is never returned.
 */
package cache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.comments.CommentListAdapter;
import org.apache.commons.lang3.StringUtils;

public class ModelCache {

    private static final ModelCache instance = new ModelCache();

    private ModelCache() {

    }

    public static ModelCache getInstance() {
        return instance;
    }

    Map<String, WeakReference<CommentListAdapter>> models = new HashMap<>();

    public CommentListAdapter get(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }

        if (models.get(id) != null) {
            return models.get(id).get();
        }

        return null;
    }

    public void put(String id, CommentListAdapter model) {

        if (id == null || model == null) {
            return;
        }

        models.put(id, new WeakReference<>(model));
    }

}
