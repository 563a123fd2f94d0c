/*
 * Browse fragment whose list adapter is a DiyCategoryRecyclerAdapter over the inherited
 * recyclerView.
 */
package app.diy;

import app.photoviewer.BaseBrowseFragment;

public class DiyCategoryListFragment extends BaseBrowseFragment {

    @Override
    protected void setupAdapter() {
        this.adapter = new DiyCategoryRecyclerAdapter(this.recyclerView);
    }
}
