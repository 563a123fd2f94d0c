/*
 * Records a listing through a weak reference, so this holder never keeps the fragment alive,
 * together with an item index; getListing returns null once the fragment has been collected.
 */
package app.holders;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import net.dean.jraw.models.Submission;

import app.comments2.ContributionFeedFragment;

public class ListingPosition {

    WeakReference<ContributionFeedFragment> listingRef;
    int position;

    public ListingPosition(ContributionFeedFragment listing, int position) {
        this.listingRef = new WeakReference<>(listing);
        // map the n-th submission to its index among all items of the listing
        if (listing != null) {
            int count = 0;
            // Example: for items [non-submission, submission, submission] and position 1, count
            // reaches 2 at i = 2, so 2 is stored; with too few submissions or a null listing, the
            // passed position is kept.
            for (int i = 0; i < listing.size2(); i++) {
                if (listing.getItem(i) instanceof Submission) {
                    count = count + 1;
                }
                if (count == position + 1) {
                    position = i;
                    break;
                }
            }
        }
        this.position = position;
    }

    public ContributionFeedFragment getListing() {
        return listingRef != null ? listingRef.get() : null;
    }

    public int getPosition() {
        return position;
    }
}
