package science;

import app.browser.BaseRecyclerFragment;

public class ScienceCategoriesFragment extends BaseRecyclerFragment {

    /**
     * Builds the category grid over the recyclerView supplied by the base fragment.
     */
    @Override
    protected void setupAdapter() {
        adapter =  new ScienceCategoryAdapter(recyclerView);
    }
}
