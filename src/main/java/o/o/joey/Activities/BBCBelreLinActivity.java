/*
 * Supplies BaseBBCActivity's tab pager with a belrelin CategoryPagerAdapter on the support
 * fragment manager.
 */
package o.o.joey.Activities;

import belrelin.CategoryPagerAdapter;

public class BBCBelreLinActivity extends BaseBBCActivity {

    @Override
    protected void createAdapter() {
        adapter = new CategoryPagerAdapter(getSupportFragmentManager());
    }
}
