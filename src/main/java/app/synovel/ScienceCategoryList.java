package app.synovel;

import app.browser.BaseRecyclerFragment;

/**
 * Shows the science categories through a ScienceCategoryAdapter on this fragment's recyclerView.
 */
public class ScienceCategoryList extends BaseRecyclerFragment {

    @Override
    protected void createAdapter() {
        adapter = new ScienceCategoryAdapter(recyclerView);
    }
}
