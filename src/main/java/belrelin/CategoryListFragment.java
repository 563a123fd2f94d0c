package belrelin;

import app.browser.BaseRecyclerFragment;

public class CategoryListFragment extends BaseRecyclerFragment {
    /**
     * Second pager page: the category list bound to this fragment's recyclerView.
     */
    @Override
    protected void createAdapter() {
        adapter = new CategoryAdapter(recyclerView);
    }
}
