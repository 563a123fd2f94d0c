/*
 * Supplies BaseBBCActivity's tab pager with an IndiaCategoryPagerAdapter on the support fragment
 * manager.
 */
package o.o.joey.Activities;

import app.feed.india.IndiaCategoryPagerAdapter;

public class BBCIndiaActivity extends BaseBBCActivity {

    @Override
    protected void createAdapter() {
        adapter = new IndiaCategoryPagerAdapter(getSupportFragmentManager());
    }

}
