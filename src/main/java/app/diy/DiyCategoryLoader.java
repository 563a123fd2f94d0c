/*
 * Feeds the DiyCategories list to the shared pager base as its pages, under the title "DIY".
 */
package app.diy;

import androidx.fragment.app.FragmentManager;

import app.pager.BaseFragmentPagerAdapter;

public class DiyCategoryLoader extends BaseFragmentPagerAdapter {


    public DiyCategoryLoader(FragmentManager fm){
        super(fm);
    }

    @Override
    protected void loadPages(){
        pages = DiyCategories.getInstance().getCategories();
        title = "DIY";
    }
}
