/*
 * Shows the trending sidebar for one subreddit. onCreate inflates the layout, reads the subreddit
 * name from the launching intent and puts it in the toolbar. It then hands the first child of the
 * content frame to a TrendingTabsController.
 */
package o.o.joey.Activities;

import android.os.Bundle;
import android.view.ViewGroup;

import o.o.joey.R;

import app.sidebar.TrendingTabsController;

public class SubSideBarActivity extends SlidingBaseActivity {

    String subreddit;
    TrendingTabsController sideBar;

    @Override
    protected boolean isNightLayoutEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.sub_sidebar_activity);
        readIntentExtras();
        showMessageLong(subreddit, R.id.toolbar, true, true);
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup topLevelLayout = (ViewGroup) contentFrameLayout.getChildAt(0);

        sideBar = new TrendingTabsController(topLevelLayout, this, subreddit);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;
        // A missing "subreddit" extra gives an empty string. A missing extras bundle leaves the
        // field null.
        subreddit = bundle.getString("subreddit", "");

    }


}
