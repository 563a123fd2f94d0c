package o.o.joey.Activities;

import feeds.BbcFeedAdapter;

public class TrendingBBCActivity extends GenericBBCActivity {
    @Override
    protected void createAdapter() {
        // Built from the inherited feedType and feedSource fields.
        adapter = new BbcFeedAdapter(getSupportFragmentManager(), feedType, feedSource);
    }
}
