package app.diy;

import app.browser.BaseRecyclerFragment;

/**
 * Second DIY tab: the category list, bound to this fragment's recycler view.
 */
public class DiyCategoryListFragment extends BaseRecyclerFragment {

    @Override
    protected void createAdapter() {
        this.adapter = new DiyCategoryRecyclerAdapter(this.recyclerView);
    }
}
