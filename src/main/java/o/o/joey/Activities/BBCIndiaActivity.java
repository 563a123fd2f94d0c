package o.o.joey.Activities;

import india.BbcIndiaAdapter;

public class BBCIndiaActivity extends BaseBBCActivity {

    /**
     * Supplies the adapter that BaseBBCActivity.onCreate attaches to the pager.
     */
    @Override
    protected void createAdapter() {
        adapter = new BbcIndiaAdapter(getSupportFragmentManager());
    }

}
