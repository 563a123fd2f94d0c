package o.o.joey.Activities;

import feeds.BbcFeedAdapter;

public class TrendingBBCActivity extends GenericBBCActivity {
    @Override
    protected void createAdapter() {
        // Built from the inherited categories and subreddit fields.
        adapter = new BbcFeedAdapter(getSupportFragmentManager(), categories, subreddit);
    }
}
