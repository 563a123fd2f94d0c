/*
 * Gives BaseBrowseFragment a ScienceCategoryAdapter built on the fragment's recycler view.
 */
package science;

import app.photoviewer.BaseBrowseFragment;

public class ScienceCategoriesFragment extends BaseBrowseFragment {

    @Override
    protected void setupAdapter() {
        adapter =  new ScienceCategoryAdapter(recyclerView);
    }
}
