/*
 * Maps each Submission object to one lazily built copy made from its data node. It uses a Guava
 * cache whose weak keys compare by identity and drop the entry once the original is
 * garbage-collected. When SubmissionCache2 already holds the original, the copy is added there as
 * well.
 */
package app.util5;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;

import net.dean.jraw.models.Submission;

public class SubmissionCache {

    private LoadingCache<Submission, Submission> cache;

    /**
     * Lazily created on the first call, with no locking around the null check.
     */
    public static SubmissionCache getInstance(){
        if(instance==null) {
            instance = new SubmissionCache();
        }
        return instance;
    }

    private SubmissionCache(){
        cache = CacheBuilder.newBuilder().weakKeys().build(new CacheLoader<Submission, Submission>() {
            @Override
            public Submission load(Submission s) throws Exception {
                Submission sub = new Submission(s.getDataNode());
                if(SubmissionCache2.getInstance().contains(s)){
                    SubmissionCache2.getInstance().add(sub);
                }
                return sub;
            }
        });
    }

    public Submission getCachedSubmission(Submission s){
        if(s==null){
            return null;
        }
        try {
            // Returns the same copy for the same original while its entry lives; if loading fails,
            // a fresh copy that is not cached is returned instead.
            return cache.get(s);
        } catch (ExecutionException e) {
            return new Submission(s.getDataNode());
        }
    }

    private static SubmissionCache instance;
}
