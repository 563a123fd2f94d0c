/*
 * Pager for a submission whose page count also serves as its page type: 1 means comments only, 2
 * adds a reader page, and 3 adds an in-app browser page too. The submission is looked up in
 * ContributionCache using the JSON string as the key. The count is worked out again from the link
 * classification at construction and whenever a SubmissionInfoHolder event arrives for the current
 * primary item. Each update calls notifyDataSetChanged and reports the count to the
 * PageTypeListener. The constructor registers the adapter on the event bus, and unregisterEvents
 * undoes that.
 */
package app.comments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.browser.CommentFragment;
import app.browser.InternalBrowserFragment;
import app.browser.ReaderFragment;
import app.browser.TwitterWebFragment;
import app.filter4.LinkClassifier;
import app.holder.SubmissionInfoHolder;
import app.prefs.DataUsagePrefs;
import app.prefs.LinkPrefs;
import app.util5.ContributionCache;
import app.util5.EventBusHelper;
import app.util5.FragmentPagerAdapterBase;

import net.dean.jraw.models.Submission;

import org.greenrobot.eventbus.ThreadMode;

public class SubmissionPagerAdapter extends FragmentPagerAdapterBase {

    PageTypeListener listener;
    Submission submission;
    private String subreddit;
    private String author;
    private int commentCount;
    private String linkId;
    private String submissionJson;
    private Boolean showThumbnails;
    private boolean nightMode;
    /**
     * This is returned as getCount and sent to the listener, so it must match the positions
     * getItem handles.
     */
    private int pageType = 1;

    public SubmissionPagerAdapter(FragmentManager fm, PageTypeListener listener, String subreddit, String author, int commentCount, String linkId, String submissionJson, Boolean showThumbnails, boolean nightMode) {
        super(fm);
        this.listener = listener;
        this.subreddit = subreddit;
        this.author = author;
        this.commentCount = commentCount;
        this.linkId = linkId;
        this.submissionJson = submissionJson;
        this.showThumbnails = showThumbnails;
        this.nightMode = nightMode;

        if (!org.apache.commons.lang3.StringUtils.isBlank(submissionJson)) {
            // With blank JSON no lookup is made and submission stays null.
            this.submission = (Submission) ContributionCache.getInstance().getContribution(this.submissionJson);
        }
        determinePageType();
        EventBusHelper.registerSafely(this);
    }

    /**
     * Web links also get a reader page, plus a browser page unless links open in custom tabs.
     */
    private void determinePageType() {
        LinkClassifier.LinkType linkType = LinkClassifier.classifySubmission(submission);
        // Example: a web link with custom tabs gives 2 pages (comments and reader); without custom
        // tabs it gives 3. Any other link type gives comments only.
        if (linkType == LinkClassifier.LinkType.WEB_LINK) {
            boolean customTab = LinkPrefs.getInstance().getLinkHandler() == LinkPrefs.LinkHandler.custom_tab;
            if (customTab) {
                pageType = 2;
                refresh();
            } else {
                pageType = 3;
                refresh();
            }
        } else {
            pageType = 1;
            refresh();
        }
    }

    public void unregisterEvents() {
        EventBusHelper.unregisterSafely(this);
    }

    public void refresh() {
        notifyDataSetChanged();//trigger getCount()
        notifyListener();
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onPageTypeChanged(pageType);
        }
    }

    @Override
    public int getCount() {
        return pageType;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubmissionInfoHolder event) {
        // Identity comparison: only events whose info is the object currently shown as the primary
        // item cause a recount.
        if (getPrimaryItem() == event.getInfo()) {
            this.submission = event.getSubmission();
            determinePageType();
        }
    }

    @Override
    public Fragment getItem(int pos) {
        if (pos == 0) {
            // The comment page is always built from the constructor arguments, not from a
            // submission replaced by a later event.
            return CommentFragment.newInstance(subreddit, author, commentCount, linkId,
                    submissionJson, showThumbnails, nightMode);
        } else if (pos == 1) {
            String url = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(submission.getUrl());
            // Twitter URLs get a dedicated web fragment instead of the reader. Both receive the
            // negated autofetch preference.
            if (org.apache.commons.lang3.StringUtils.startsWithAny(url,
                    "https://twitter.com", "https://mobile.twitter.com")) {
                return TwitterWebFragment.newInstance(url,
                        !DataUsagePrefs.getInstance().isReaderArticleAutofetchAllowed());
            }
            return ReaderFragment.newInstance(false, url,
                    !DataUsagePrefs.getInstance().isReaderArticleAutofetchAllowed());
        } else if (pos == 2) {
            return InternalBrowserFragment.newInstance(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(submission.getUrl()),
                    !DataUsagePrefs.getInstance().isWebArticleAutofetchAllowed(), false, false, false);
        } else {
            // Positions beyond 2 yield no fragment; getCount never exceeds 3, so these positions
            // are not requested while the count is in use.
            return null;
        }
    }

    public interface PageTypeListener {
        void onPageTypeChanged(int pageType);
    }
}
