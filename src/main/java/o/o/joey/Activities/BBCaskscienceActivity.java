package o.o.joey.Activities;

import askscience.BbcAskScienceAdapter;

public class BBCaskscienceActivity extends BaseBBCActivity {

    /**
     * Supplies the adapter that BaseBBCActivity.onCreate attaches to the pager.
     */
    @Override
    protected void createAdapter() {
        adapter = new BbcAskScienceAdapter(getSupportFragmentManager());
    }


}
