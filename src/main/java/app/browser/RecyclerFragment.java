/*
 * Supplies a DefaultBrowseCategoryAdapter over the base class's recyclerView as this fragment's
 * adapter.
 */
package app.browser;

import app.comments2.DefaultBrowseCategoryAdapter;

public class RecyclerFragment extends BaseRecyclerFragment {

    @Override
    protected void createAdapter() {
        adapter = new DefaultBrowseCategoryAdapter(recyclerView);
    }
}
