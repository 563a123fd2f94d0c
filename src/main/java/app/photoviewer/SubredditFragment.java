/*
 * Browse fragment whose setupAdapter puts a CategoryBrowseAdapter on the base class's
 * recyclerView.
 */
package app.photoviewer;

import app.feed.CategoryBrowseAdapter;

public class SubredditFragment extends BaseBrowseFragment {

    @Override
    protected void setupAdapter() {
        adapter = new CategoryBrowseAdapter(recyclerView);
    }
}
