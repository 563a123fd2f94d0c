package o.o.joey.Activities;

import belrelin.BbcBelreLinAdapter;

public class BBCBelreLinActivity extends BaseBBCActivity {

    /**
     * Supplies the adapter that BaseBBCActivity.onCreate attaches to the pager.
     */
    @Override
    protected void createAdapter() {
        adapter = new BbcBelreLinAdapter(getSupportFragmentManager());
    }
}
