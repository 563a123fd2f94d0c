/*
 * One pager page that shows a feed submission through a child CommentFragment. newInstance stores
 * only the feed index. onCreate resolves the presenter and reads the SubmissionItem at that index,
 * and onViewCreated later uses that submission to build the child fragment, so the two steps must
 * run in that order. The item is held weakly, and getPageItem lets the pager find the page's
 * current position.
 */
package app.feed2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import net.dean.jraw.models.Submission;

import o.o.joey.R;

import app.util5.ContributionCache;
import app.fragments.BasePageFragment;
import app.model.ContentItem;
import app.submission.SubmissionItem;
import app.browser.CommentFragment;

/**
 * One pager page that shows a feed submission through a child CommentFragment.
 */
public class PostCardFragment extends BasePageFragment {

    Fragment contentFragment;
    FeedPresenter postList;
    Submission submission;
    WeakReference<SubmissionItem> itemRef;

    /**
     * Throws IllegalArgumentException, with the index as its message, when the item at that index
     * is not a SubmissionItem.
     */
    private void loadSubmission() {
        final int feedIndex = getArguments().getInt("index");
        postList = (FeedPresenter) resolvePresenter();
        final ContentItem item = postList.getItem(feedIndex);
        if (!(item instanceof SubmissionItem)) {
            throw new IllegalArgumentException(Integer.toString(feedIndex));
        }
        this.submission = ((SubmissionItem) item).getSubmission();
        // A weak reference, so getPageItem can return null once the item is collected, as well as
        // before onCreate.
        itemRef = new WeakReference<>(((SubmissionItem) item));
    }

    private void addContentFragment() {

        final FragmentManager fragmentManager = getChildFragmentManager();
        // Looking the fragment up by tag first keeps a restored child fragment after recreation,
        // instead of adding a second one.
        contentFragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG");
        if (contentFragment == null) {
            String thisUUID = java.util.UUID.randomUUID().toString();
            // The Submission is passed through ContributionCache under a random UUID instead of
            // through the arguments. CommentFragment receives that key.
            ContributionCache.getInstance().putContribution(thisUUID, submission);

            contentFragment = CommentFragment.newInstance(submission.getSubredditName(), "", 0, submission.getFullName(), thisUUID, false, false);

            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_layout, contentFragment, "FRAGMENT_TAG");
            fragmentTransaction.commit();
        }

    }

    public static PostCardFragment newInstance(int feedIndex) {
        PostCardFragment fragment = new PostCardFragment();
        Bundle args = new Bundle();
        args.putInt("index", feedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ContentItem getPageItem() {
        return itemRef != null ? (ContentItem) itemRef.get() : null;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSubmission();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.post_siwpe_card_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addContentFragment();
    }
}
