/*
 * Lazily created singleton set of Submissions whose entries drop out once nothing else references
 * them; null is ignored by add, addAll and contains.
 */
package app.core;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.dean.jraw.models.Submission;

public class SubmissionCache
{
    /**
     * Guava weak keys compare by identity. contains is therefore true only for the same object
     * that was added, not for an equal copy.
     */
    Set<Submission> submissions = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());
    private static SubmissionCache instance;

    private SubmissionCache()
    {
    }

    public static SubmissionCache getInstance()
    {
        if (instance == null)
            instance = new SubmissionCache();

        return instance;
    }

    public void add(final Submission submission)
    {
        if (submission == null)
            return;

        submissions.add(submission);
    }

    public void addAll(List<Submission> items)
    {
        if (items == null)
            return;

        for (Submission submission : items)
        {
            add(submission);
        }
    }

    public boolean contains(Submission submission)
    {
        if (submission == null)
            return false;

        return submissions.contains(submission);
    }
}
