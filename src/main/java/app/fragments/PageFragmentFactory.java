/*
 * Chooses the page fragment class from the runtime type of the presenter's item at the position
 * and passes the fragment only that position. The checks run in order and the first match wins, so
 * order matters wherever one item type is a subtype of another. An item that matches none of them
 * yields null. CoverCardFragment, ErrorCardFragment and LoadingCardFragment look the item up again
 * by that position in onCreate and throw if its type has changed.
 */
package app.fragments;

import o.o.joey.R;

import app.comments2.CommentListPresenter;
import app.joey.Tutorial.TutorialBase;
import app.model.ContentItem;
import app.model.EmptyItem;
import app.model.ListingItem;
import app.model.Placeholder;
import app.model.PostItem;
import app.model.SubmissionItem;
import app.util5.AppUtils;

import app.items.AdItem;

public class PageFragmentFactory {

    public static BasePageFragment createFragment(CommentListPresenter presenter, int position) {
        ContentItem item = presenter.getItem(position);
        BasePageFragment frag = null;

        if (item instanceof ListingItem) {
            frag = ScrollableListFragment.newInstance(position);
        } else if (item instanceof EmptyItem) {
            frag = LoadingCardFragment.newInstance(position);
        } else if (item instanceof PostItem) {
            frag = SubmissionSelfTextFragment.newInstance(position);
        } else if (item instanceof SubmissionItem) {
            frag = CoverCardFragment.newInstance(position);
        } else if (item instanceof Placeholder) {
            frag = TheEndCardFragment.newInstance(position);
        } else if (item instanceof AdItem) {
            frag = ErrorCardFragment.newInstance(position);
        } else if (item instanceof TutorialBase) {
            frag = TutorialFragment.newInstance(position, AppUtils.getString2(R.string.qa_view_tutorial));
        }

        return frag;
    }
}
