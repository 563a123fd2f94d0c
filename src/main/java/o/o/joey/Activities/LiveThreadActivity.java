/*
 * Hosts a LiveThreadFragment and hands it the live thread id from the "live_id" extra as its
 * "url_id" argument.
 */
package o.o.joey.Activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.browser.LiveThreadFragment;

import o.o.joey.R;

public class LiveThreadActivity extends SlidingBaseActivity {

    LiveThreadFragment threadFragment;
    String liveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.live_thread_activity);
        readIntentExtras();
        setupToolbar("", R.id.toolbar, true, true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored under the tag is reused; arguments are set only on a newly created
        // fragment.
        threadFragment = (LiveThreadFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG");

        if (threadFragment == null) {
            threadFragment = new LiveThreadFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.replace(R.id.frame_layout, threadFragment, "FRAGMENT_TAG");
            Bundle bundle = new Bundle();
            bundle.putString("url_id", liveId);
            threadFragment.setArguments(bundle);
            ft.commit();
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            return;
        }

        // Defaults to ""; without extras liveId stays null, and null is what goes into the
        // fragment's arguments.
        liveId = bundle.getString("live_id", "");
    }
}
