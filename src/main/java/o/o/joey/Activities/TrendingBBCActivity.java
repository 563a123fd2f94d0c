package o.o.joey.Activities;

import app.comments2.CategoryPagerAdapter;

public class TrendingBBCActivity extends GenericBBCActivity {
    @Override
    protected void createAdapter() {
        // Built from the inherited categories and subreddit fields.
        adapter = new CategoryPagerAdapter(getSupportFragmentManager(), categories, subreddit);
    }
}
