/*
 * Lists submissions in the TRACKING_LIST context, choosing the newly_commented or all source from
 * the UNREAD argument. On each refresh it adds, on top of the base configuration, the comment ids
 * held by ElmeVelManager and a limit of 100.
 */
package app.browser;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.elmevel.ElmeVelManager;
import app.datasource.SubmissionDataSource;
import app.presenter.SubmissionContext;

public class InboxFragment extends BaseSubmissionListFragment {

    private boolean unreadOnly;

    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // Missing arguments leave unreadOnly false, so the all source is used.
        unreadOnly = args.getBoolean("UNREAD", false);
    }

    public static Fragment newInstance(boolean unreadOnly) {
        Fragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        args.putBoolean("UNREAD", unreadOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected SubmissionDataSource createDataSource() {
        // Runs from onCreateView, after onCreate has read the argument, so unreadOnly is already
        // set.
        if (unreadOnly) {
            return new SubmissionDataSource(SubmissionDataSource.Where.newly_commented, true);
        }
        return new SubmissionDataSource(SubmissionDataSource.Where.all, true);
    }

    @Override
    protected SubmissionContext getListType() {
        return SubmissionContext.TRACKING_LIST;
    }

    @Override
    protected void configureDataSource() {
        super.configureDataSource();
        // The ids are turned into a new array on each refresh, so ids added since the last load
        // are included in the next one.
        dataSource.setCommentIds(ElmeVelManager.getInstance().getCommentIds().toArray(new String[0]));
        dataSource.setLimit(100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }


}
