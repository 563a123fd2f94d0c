/*
 * Browse page whose list uses an IndiaCategoryAdapter bound to the inherited recyclerView.
 */
package app.feed.india;

import app.photoviewer.BaseBrowseFragment;

public class IndiaRecyclerFragment extends BaseBrowseFragment {

    @Override
    protected void setupAdapter() {
        adapter = new IndiaCategoryAdapter(recyclerView);
    }
}
