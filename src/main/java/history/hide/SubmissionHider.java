/*
 * Collects submissions to auto-hide in a lazily created singleton and sends them off in batches.
 * Nothing is queued unless the autohide preference is on and a user is logged in. queueForHide
 * filters each submission through shouldHide, adds it to an insertion-ordered set and lets
 * flushIfFull send a full batch. flush sends whatever is left. removeHidden strips cached,
 * hideable submissions from a caller's set and queues them. Each batch goes to HideSubmissionsTask
 * on ContributionFeedFragment.executor.
 */
package history.hide;

import app.accounts.AccountManager2;
import app.cache2.SubmissionCache;
import app.comments2.ContributionFeedFragment;
import app.actions.ContributionActions;
import app.prefs.HistoryPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.dean.jraw.models.Submission;

import o.o.joey.SettingActivities.HistorySettings;

public class SubmissionHider
{
    private static SubmissionHider instance;

    /**
     * Insertion-ordered and synchronized per operation; a submission already queued (by equals) is
     * kept only once.
     */
    private Set<Submission> pendingHides;

    private SubmissionHider()
    {
        pendingHides = Collections.synchronizedSet(new LinkedHashSet<Submission>());
    }

    public static SubmissionHider getInstance()
    {
        // Locking on the class makes the null check and creation atomic, so concurrent callers
        // share one instance.
        synchronized (SubmissionHider.class)
        {
            if (instance == null)
            {
                instance = new SubmissionHider();
            }

            return instance;
        }
    }

    private boolean isEnabled()
    {
        return HistoryPrefs.getInstance().isAutoHide()
                && AccountManager2.getInstance().isLoggedIn();
    }

    /**
     * Static and independent of isEnabled; null gives false. Example: in exclude mode with list
     * [pics], a submission from news is hidden but one from pics is not.
     */
    public static boolean shouldHide(Submission submission)
    {
        if (submission == null)
        {
            return false;
        }

        HistorySettings.AutoHideFilter autohideMode = HistoryPrefs.getInstance().getAutohideOption();

        switch (autohideMode)
        {
            case all:
            {
                return true;
            }
            case exclusive:
            {
                // getSubredditName() values in the list are hidden here; the exclude mode below hides all others.
                return HistoryPrefs.getInstance().getAutohideSubs().contains(submission.getSubredditName());
            }
            case exclude:
            {
                return !HistoryPrefs.getInstance().getAutohideSubs().contains(submission.getSubredditName());
            }
        }

        // Reached only for a mode that none of the three cases match.
        return false;
    }

    // Sends one full batch to be hidden once enough submissions are queued
    private void flushIfFull()
    {
        if (pendingHides.size() >= ContributionActions.hideBatchSize)
        {

            // A Set has no subList, so it is first copied into a list whose order is insertion
            // order; the oldest hideBatchSize entries form the batch.
            List<Submission> sub = new ArrayList<>(pendingHides).subList(0, ContributionActions.hideBatchSize);
            // Copies the batch out of the subList view before the set is changed and the batch is
            // turned into an array.
            List<Submission> hideThem = new ArrayList<>(sub);
            // Removes only the batched entries; anything added by another thread meanwhile stays
            // queued.
            pendingHides.removeAll(sub);


            // The batch runs on the shared feed executor rather than the caller's thread.
            new ContributionActions.HideSubmissionsTask(true, hideThem.toArray(new Submission[0]))
                    .executeOnExecutor(ContributionFeedFragment.executor);
        }
    }

    public void queueForHide(Submission submission)
    {
        // Each early return leaves the queue unchanged.
        if (!isEnabled())
        {
            return;
        }

        if (submission == null)
        {
            return;
        }

        if (!shouldHide(submission))
        {
            return;
        }

        pendingHides.add(submission);
        // Checking after every add sends a batch as soon as the queue reaches hideBatchSize; with
        // size 3, the third add sends all three.
        flushIfFull();
    }


    public void clear()
    {
        pendingHides.clear();
    }

    /**
     * Mutates the caller's set and returns true only when at least one submission was removed;
     * when disabled, or given a null or empty set, it returns false and leaves the set untouched.
     */
    public boolean removeHidden(Set<Submission> original)
    {
        if (!isEnabled())
        {
            return false;
        }

        if (original == null || original.isEmpty())
        {
            return false;
        }

        List<Submission> toRemove = new ArrayList<>();

        for (Submission submission : original)
        {
            // Only submissions that SubmissionCache has an entry for are candidates; uncached ones
            // stay in the set even if shouldHide is true.
            if (SubmissionCache.getInstance().hasEntryFor(submission) && shouldHide(submission))
            {
                toRemove.add(submission);
            }
        }

        if (toRemove.isEmpty())
        {
            return false;
        }

        // Removal happens in one pass after the loop, because removing inside the for-each would
        // typically throw ConcurrentModificationException.
        original.removeAll(toRemove);

        for (Submission submission : toRemove)
        {
            // Each removed submission is also queued, which may send batches along the way.
            queueForHide(submission);
        }

        return true;
    }

    /**
     * Sends every pending submission at once, regardless of batch size; when disabled or empty it
     * does nothing and the queue stays as is.
     */
    public void flush()
    {
        if (!isEnabled())
        {
            return;
        }

        List<Submission> sub = new ArrayList<>(pendingHides);
        if (sub.isEmpty()) return;

        List<Submission> hideThem = new ArrayList<>(sub);
        // Only the copied entries are removed, so submissions queued concurrently wait for the
        // next flush.
        pendingHides.removeAll(sub);

        new ContributionActions.HideSubmissionsTask(true, hideThem.toArray(new Submission[0]))
                .executeOnExecutor(ContributionFeedFragment.executor);
    }
}
