/*
 * Feeds the inherited category pager with the BrowseByCategoryData list and the subreddit name
 * read from the launching Intent.
 */
package o.o.joey.Activities;

import android.os.Bundle;

import java.util.List;

import app.comments2.CategoryPagerAdapter;

import o.o.joey.Data.BrowseByCategoryData;

public class GenericBBCActivity extends BaseBBCActivity {

    List<BrowseByCategoryData> categories;
    String subreddit;

    @Override
    protected void createAdapter() {
        adapter = new CategoryPagerAdapter(getSupportFragmentManager(), categories, subreddit);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();

        if (bundle == null)
            return;

        // The subreddit defaults to ""; categories are null when the extra is absent, and both
        // stay null when there are no extras.
        subreddit = bundle.getString("subreddit", "");
        categories = bundle.getParcelableArrayList("bbcdata");
    }
}
