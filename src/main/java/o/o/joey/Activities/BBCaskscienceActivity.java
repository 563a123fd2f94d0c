/*
 * Supplies BaseBBCActivity's tab pager with an AskScienceFeed adapter on the support fragment
 * manager.
 */
package o.o.joey.Activities;

import app.synovel.AskScienceFeed;

public class BBCaskscienceActivity extends BaseBBCActivity {

    @Override
    protected void createAdapter() {
        adapter = new AskScienceFeed(getSupportFragmentManager());
    }


}
