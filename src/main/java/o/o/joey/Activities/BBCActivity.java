/*
 * Supplies BaseBBCActivity's tab pager with an AmaCategoryPagerAdapter on the support fragment
 * manager.
 */
package o.o.joey.Activities;

import app.search.AmaCategoryPagerAdapter;

public class BBCActivity extends BaseBBCActivity {

    @Override
    protected void createAdapter() {
        adapter = new AmaCategoryPagerAdapter(getSupportFragmentManager());
    }

}
