/*
 * Supplies BaseBBCActivity's tab pager with a DiyCategoryFragmentAdapter on the support fragment
 * manager.
 */
package o.o.joey.Activities;

import app.diy.DiyCategoryFragmentAdapter;

public class BBCDIYActivity extends BaseBBCActivity {


    @Override
    protected void createAdapter() {
        adapter = new DiyCategoryFragmentAdapter(getSupportFragmentManager());
    }

}
