/*
 * Lists submissions whose ids come from BookmarkManager. The data source uses
 * SubmissionDataSource.Where.all with a true flag and the READING_LIST context. The ids are set
 * after the base configureDataSource, so they apply on top of the base setup.
 */
package app.browser;

import androidx.fragment.app.Fragment;

import app.presenter.SubmissionContext;
import app.datasource.SubmissionDataSource;
import bookmarks.BookmarkManager;

public class ReadingListFragment extends BaseSubmissionListFragment {

    public static Fragment newInstance() {
        return new ReadingListFragment();
    }

    @Override
    protected SubmissionDataSource createDataSource() {
        return new SubmissionDataSource(SubmissionDataSource.Where.all, true);
    }

    @Override
    protected SubmissionContext getListType(){
        return SubmissionContext.READING_LIST;
    }

    @Override
    protected void configureDataSource(){
        super.configureDataSource();
        dataSource.setCommentIds(BookmarkManager.getInstance().getIds().toArray(new String[0]));
    }

}
