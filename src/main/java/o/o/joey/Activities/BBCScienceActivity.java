/*
 * Supplies BaseBBCActivity's tab pager with a ScienceFeedPagerAdapter on the support fragment
 * manager.
 */
package o.o.joey.Activities;

import science.ScienceFeedPagerAdapter;

public class BBCScienceActivity extends BaseBBCActivity {

    @Override
    protected void createAdapter() {
        adapter = new ScienceFeedPagerAdapter(getSupportFragmentManager());
    }

}
