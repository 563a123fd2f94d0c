package app.feed.india;

import app.browser.BaseRecyclerFragment;

public class IndiaRecyclerFragment extends BaseRecyclerFragment {

    /**
     * Builds the category adapter over the shared BrowseCategories list.
     */
    @Override
    protected void createAdapter() {
        adapter = new IndiaCategoryAdapter(recyclerView);
    }
}
