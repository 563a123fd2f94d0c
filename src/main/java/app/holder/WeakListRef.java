/*
 * Refers weakly to a ContributionFeedFragment and a position in it, converting a count of
 * submissions into an index among all of its items.
 */
package app.holder;

import app.comments2.ContributionFeedFragment;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import net.dean.jraw.models.Submission;

public class WeakListRef {
    int pageIndex;
    WeakReference<ContributionFeedFragment> pageRef;

    /**
     * Returns null once the fragment has been garbage collected.
     */
    public ContributionFeedFragment getPage() {
        if (pageRef != null) {
            return pageRef.get();
        }
        return null;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public WeakListRef(ContributionFeedFragment page, int pageIndex) {
        pageRef = new WeakReference<>(page);

        if (page != null) {
            // Turn the submission index into its position among all items
            int submissionCount = 0;
            for (int i = 0;i < page.size2(); i++) {
                if (page.getItem(i) instanceof Submission) {
                    submissionCount++;
                }
                // For example, with items Submission, other, Submission and pageIndex 1, the count
                // reaches 2 at i = 2, so the stored index becomes 2; if there are too few
                // submissions, the argument is kept unchanged.
                if (submissionCount == pageIndex + 1) {
                    pageIndex = i;
                    break;
                }
            }

        }
        this.pageIndex = pageIndex;
    }
}
