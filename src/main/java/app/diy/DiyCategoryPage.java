package app.diy;

import app.photoviewer.BaseBrowseFragment;

/**
 * Browse fragment that installs DiyCategoryAdapter as its adapter.
 */
public class DiyCategoryPage extends BaseBrowseFragment{

    @Override
    protected void setupAdapter(){
        adapter = new DiyCategoryAdapter(recyclerView);
    }
}
