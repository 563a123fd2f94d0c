package o.o.joey.Activities;

import science.ScienceFragmentAdapter;

public class BBCScienceActivity extends BaseBBCActivity {

    /**
     * Supplies the adapter that BaseBBCActivity.onCreate attaches to the pager.
     */
    @Override
    protected void createAdapter() {
        adapter = new ScienceFragmentAdapter(getSupportFragmentManager());
    }

}
