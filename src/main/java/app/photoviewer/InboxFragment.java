/*
 * List fragment for tracked threads, showing either all of them or only those with new comments,
 * as set by the UNREAD argument. The flag is read in onCreate, before BaseListFragment's
 * onCreateView calls createFeed, which picks the newly_commented or the all filter. Each reload
 * adds the current tracked thread ids and a limit of 100 on top of the base configuration.
 */
package app.photoviewer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.presenter.SubmissionContext;

import store.TrackedThreadStore;

import tracking.TrackingFeed;

public class InboxFragment extends BaseListFragment {

    private boolean unreadOnly;

    private void readUnreadArgument() {
        Bundle data = getArguments();
        if (data == null) {
            return;
        }
        unreadOnly = data.getBoolean("UNREAD", false);
    }

    public static Fragment newInstance(boolean unreadOnly) {
        final Fragment fragment = new InboxFragment();
        Bundle data = new Bundle();
        data.putBoolean("UNREAD", unreadOnly);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected TrackingFeed createFeed() {
        if (unreadOnly) {
            return new TrackingFeed(TrackingFeed.Filter.newly_commented, true);
        } else {
            return new TrackingFeed(TrackingFeed.Filter.all, true);
        }
    }

    @Override
    protected SubmissionContext getListType() {
        return SubmissionContext.TRACKING_LIST;
    }

    @Override
    protected void configureFeed() {
        super.configureFeed();
        // The ids are read from TrackedThreadStore again on every reload, so a swipe refresh picks
        // up threads tracked since the last load.
        feed.setThreadIds(
            TrackedThreadStore.getInstance().getThreadIds().toArray(
                new String[0]));
        feed.setLimit(100);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readUnreadArgument();
    }
}
