/*
 * Browse-page fragment whose list is driven by a CategoryAdapter over its recyclerView.
 */
package belrelin;

import app.photoviewer.BaseBrowseFragment;

public class CategoryListFragment extends BaseBrowseFragment {
    @Override
    protected void setupAdapter() {
        adapter = new CategoryAdapter(recyclerView);
    }
}
