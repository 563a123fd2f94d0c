/*
 * Provides a browse fragment whose list is filled by a ScienceCategoryAdapter bound to its
 * recycler view.
 */
package app.synovel;

import app.photoviewer.BaseBrowseFragment;

public class ScienceCategoryList extends BaseBrowseFragment {

    @Override
    protected void setupAdapter() {
        adapter = new ScienceCategoryAdapter(recyclerView);
    }
}
