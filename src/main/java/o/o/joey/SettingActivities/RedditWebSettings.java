/*
 * Settings screen that shows the reddit web preference layout inside the sliding base activity,
 * with its toolbar titled from the matching string resource.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

public class RedditWebSettings extends SlidingBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.reddit_web_pref_settings_activity);
        setupToolbar(R.string.setting_item_reddit_web_pref, R.id.toolbar, true, true);
    }


}
