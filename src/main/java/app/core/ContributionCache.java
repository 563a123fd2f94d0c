/*
 * Process-wide singleton that maps ids to contributions held through weak references, so cached
 * items can be collected once nothing else holds them. Cleared references are evicted lazily from
 * putContribution, and a separate weak-keyed set records ignored ids.
 */
package app.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.Submission;

import org.apache.commons.lang3.StringUtils;

public class ContributionCache {
    private static final ContributionCache instance = new ContributionCache();
    /**
     * Values are weak, so an entry can remain with a cleared reference until the next eviction
     * pass.
     */
    Map<String, WeakReference<Contribution>> contributions = new HashMap<>();
    Set<String> ignoredIds = Collections.newSetFromMap(new WeakHashMap<String, Boolean>());

    private ContributionCache() {
    }

    public static ContributionCache getInstance() {
        return instance;
    }

    /**
     * Keys are collected first and removed afterwards, because removing from the map while
     * iterating its key set would throw ConcurrentModificationException.
     */
    private void evictClearedEntries() {
        List<String> keysToRemove = new ArrayList<>();
        for (String key : contributions.keySet()) {
            Contribution contribution = contributions.get(key).get();
            if (contribution == null) {
                keysToRemove.add(key);
            }
        }
        for (String key : keysToRemove) {
            contributions.remove(key);
        }
    }

    public Contribution getContribution(String id) {
        if (id == null) {
            return null;
        }
        if (contributions.containsKey(id)) {
            // Returns null both for an unknown id and for one whose contribution has already been
            // collected.
            return contributions.get(id).get();
        } else {
            return null;
        }
    }

    public void putContribution(String id, Contribution contribution) {
        contributions.put(id, new WeakReference<>(contribution));
        // The scan runs on every put once the map exceeds 100 entries and drops only cleared
        // references, so while entries stay live the size stays above 100 and each put scans
        // again.
        if (contributions.size() > 100) {
            evictClearedEntries();
        }
    }

    /**
     * Null and empty ids are skipped. Because the set is backed by a WeakHashMap, an id stays only
     * while its string is strongly reachable elsewhere.
     */
    public void addIgnoredId(String id) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        ignoredIds.add(id);
    }

    public void ignoreSubmission(Submission submission) {
        if (submission == null) {
            return;
        }
        // Submissions are recorded by their full name.
        addIgnoredId(submission.getFullName());
    }
}
