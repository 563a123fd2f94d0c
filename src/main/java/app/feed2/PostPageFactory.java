/*
 * Chooses the fragment for a pager position by the class of the card the presenter holds there.
 * The two submission item types get gallery and post pages, and the loading, end, error and
 * tutorial items get their own cards. Each fragment is given only the position, not the card. A
 * position with no card, or a card of any other class, gives null.
 */
package app.feed2;

import androidx.fragment.app.Fragment;

import app.fragments.ErrorCardFragment;
import app.fragments.LoadingCardFragment;
import app.fragments.TheEndCardFragment;
import app.fragments.TutorialFragment;
import app.items.AdItem;
import app.joey.Tutorial.TutorialBase;
import app.model.ContentItem;
import app.model.EmptyItem;
import app.model.Placeholder;
import app.util5.AppUtils;
import gallery.GallarySubmissionFragment;

import o.o.joey.R;

/**
 * The page that shows the card at a position of a feed's pager of cards.
 */
public class PostPageFactory {

    public static Fragment create(FeedPresenter presenter, int position) {
        ContentItem item = presenter.getItem(position);
        // This SubmissionItem is the one in this package; the app.submission one is checked next
        // and gets a different page.
        if (item instanceof SubmissionItem) {
            return GallarySubmissionFragment.newInstance(position);
        } else if (item instanceof app.submission.SubmissionItem) {
            return PostCardFragment.newInstance(position);
        } else if (item instanceof EmptyItem) {
            return LoadingCardFragment.newInstance(position);
        } else if (item instanceof Placeholder) {
            return TheEndCardFragment.newInstance(position);
        } else if (item instanceof AdItem) {
            return ErrorCardFragment.newInstance(position);
        } else if (item instanceof TutorialBase) {
            return TutorialFragment.newInstance(position, AppUtils.getString2(R.string.album_swipe_up_content));
        }
        return null;
    }
}
