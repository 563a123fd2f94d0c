/*
 * Process-wide singleton that maps contribution ids to weak references, so the cache does not keep
 * contributions alive, and that keeps a set of ids marked as seen. Lookups return null for unknown
 * or already collected entries. Cleared entries are swept only when a put pushes the map past 100
 * entries.
 */
package app.util5;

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

public class ContributionCache
{

    private static final ContributionCache INSTANCE = new ContributionCache();

    Map<String, WeakReference<Contribution>> contributionMap = new HashMap<>();
    /**
     * This is a set view over a WeakHashMap, so an id stays only while something else strongly
     * references that same String object.
     */
    Set<String> seenIds = Collections.newSetFromMap(new WeakHashMap<String, Boolean>());

    private ContributionCache()
    {
    }


    public static ContributionCache getInstance()
    {
        return INSTANCE;
    }

    /**
     * Keys are collected first and removed afterwards, because removing while iterating keySet
     * would throw ConcurrentModificationException.
     */
    private void evictClearedEntries()
    {
        List<String> keysToRemove = new ArrayList<>();
        for(String key : contributionMap.keySet())
        {
            Contribution contribution = contributionMap.get(key).get();
            if(contribution == null)
            {
                keysToRemove.add(key);
            }
        }
        for(String key : keysToRemove)
        {
            contributionMap.remove(key);
        }
    }

    public Contribution getContribution(String id)
    {
        if(id == null)
        {
            return null;
        }
        // Returns null both for unknown ids and for entries whose contribution was collected; such
        // stale entries stay until the next sweep.
        if(contributionMap.containsKey(id))
        {
            return contributionMap.get(id).get();
        }
        return null;
    }

    public void putContribution(String id, Contribution contribution)
    {
        contributionMap.put(id, new WeakReference<>(contribution));
        // The sweep runs on every put while the map holds more than 100 entries. Live entries are
        // never removed, so the map can stay above 100.
        if(contributionMap.size() > 100)
        {
            evictClearedEntries();
        }
    }

    public void addSeenId(String id )
    {
        // Null and empty ids are ignored.
        if(StringUtils.isEmpty(id))
        {
            return;
        }
        seenIds.add(id);
    }

    public void markSubmissionSeen(Submission submission)
    {
        if(submission == null)
        {
            return;
        }
        addSeenId(submission.getId());
    }
}
