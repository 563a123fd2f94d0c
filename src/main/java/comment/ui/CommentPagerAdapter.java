package comment.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.Submission;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.browser.CommentFragment;
import app.browser.WebFragment;
import app.util5.ContributionCache;
import app.photoviewer.CommentPagerFragment;
import app.browser.ReaderFragment;
import app.util5.FragmentPagerAdapterBase;

/**
 * Pages of a post: the comments at 0, then the linked page in reader view at 1 and in the web view
 * at 2. A self post, or a pager opened without preview, has the comments page alone.
 */
public class CommentPagerAdapter extends FragmentPagerAdapterBase {

    public interface CommentPagerListener {
        void updateTabsForCount(int count);
    }

    private CommentPagerListener listener;
    private final String subreddit;
    private final String highlightContext;
    private final int highlightContextCount;
    private final String submissionId;
    private final String submissionToken;
    private final boolean noPreview;
    private final boolean etlEnabled;
    private int count = 1;

    public CommentPagerAdapter(FragmentManager fm, CommentPagerFragment listener, String subreddit, String highlightContext,
                               int highlightContextCount, String submissionId, String submissionToken, boolean noPreview,
                               boolean etlEnabled) {
        super(fm);
        this.listener = listener;
        this.subreddit = subreddit;
        this.highlightContext = highlightContext;
        this.highlightContextCount = highlightContextCount;
        this.submissionId = submissionId;
        this.submissionToken = submissionToken;
        this.noPreview = noPreview;
        this.etlEnabled = etlEnabled;
        count = countPages();
    }

    /**
     * The link of the post, or null for a self post or one not loaded yet.
     */
    private String getLinkUrl() {
        Contribution contribution = ContributionCache.getInstance().getContribution(submissionToken);
        if (!(contribution instanceof Submission)) {
            return null;
        }
        Submission submission = (Submission) contribution;
        if (BooleanUtils.isTrue(submission.isSelfPost()) || StringUtils.isEmpty(submission.getUrl())) {
            return null;
        }
        return submission.getUrl();
    }

    private int countPages() {
        if (noPreview || getLinkUrl() == null) {
            return 1;
        }
        return 3;
    }

    /**
     * Counts the pages again and tells the listener, so the tabs follow a post that has loaded.
     */
    public void notifyTabsChanged() {
        int pages = countPages();
        if (pages != count) {
            count = pages;
            notifyDataSetChanged();
        }
        if (listener != null) {
            listener.updateTabsForCount(count);
        }
    }

    public Fragment getPrimaryFragment() {
        return getPrimaryItem();
    }

    public void release() {
        listener = null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return ReaderFragment.newInstance(true, getLinkUrl(), true);
        } else if (position == 2) {
            return WebFragment.newInstance(getLinkUrl());
        }
        return CommentFragment.newInstance(subreddit, highlightContext, highlightContextCount, submissionId, submissionToken,
                noPreview, etlEnabled);
    }
}
