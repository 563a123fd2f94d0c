/*
 * Keeps one process-wide set of Submission objects held through weak keys, so an entry disappears
 * once nothing else references it.
 */
package app.util5;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.dean.jraw.models.Submission;

/**
 * Tracks submissions that have already been seen.
 */
public class SubmissionCache2 {

    private static SubmissionCache2 instance;

    /**
     * Guava weak keys compare by identity, so contains is true only for the same Submission
     * object, not an equal copy from another fetch.
     */
    Set<Submission> submissions = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());

    private SubmissionCache2() {
    }

    /**
     * The instance is built lazily on the first call.
     */
    public static SubmissionCache2 getInstance() {
        if (instance == null) {
            instance = new SubmissionCache2();
        }
        return instance;
    }


    public void add(final Submission submission) {
        if (submission == null) {
            return;
        }
        submissions.add(submission);
    }

    public void addAll(final List<Submission> submissions) {
        if (submissions == null) {
            return;
        }
        for (final Submission submission : submissions) {
            add(submission);
        }
    }

    public boolean contains(final Submission submission) {
        if (submission == null) {
            return false;
        } else {
            return submissions.contains(submission);
        }
    }
}
