/*
 * Browse fragment whose list shows science categories through ScienceCategoryAdapter.
 */
package science;

import app.photoviewer.BaseBrowseFragment;

public class ScienceListFragment extends BaseBrowseFragment {

    @Override
    protected void setupAdapter() {
        adapter = new ScienceCategoryAdapter(recyclerView);
    }
}
