/*
 * Shows a DiscussionFragment for the sub token passed in the wroieurww extra. The extra is read
 * before the toolbar and fragment are set up. A missing extra finishes the activity, and an empty
 * one shows a toast first. The fragment is looked up by FRAGMENT_TAG, so after recreation the
 * existing instance and its arguments are kept.
 */
package o.o.joey.Activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.discussion.DiscussionFragment;

import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

import app.core.DialogUtils;

public class OtherDiscussionsActivity extends SlidingBaseActivity {
    private String subToken;
    private DiscussionFragment discussionsFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.other_discussion_activity);
        readIntentExtras();
        setupToolbar(R.string.other_discussiions, R.id.toolbar, true, true);

        FragmentManager manager =  getSupportFragmentManager();
        discussionsFragment = (DiscussionFragment) manager.findFragmentByTag("FRAGMENT_TAG");
        if (discussionsFragment == null) {
            discussionsFragment = new DiscussionFragment();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.frame_layout, discussionsFragment, "FRAGMENT_TAG");
            Bundle args = new Bundle();
            // The token reaches the fragment only through its arguments, under extra_sub_token,
            // set on first creation.
            args.putString("extra_sub_token",
                    subToken);
            discussionsFragment.setArguments(args);
            ft.commit();
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        if (getIntent().hasExtra("wroieurww")) {
            Bundle bundle = getIntent().getExtras();
            subToken = bundle.getString("wroieurww", "");
            // An empty value counts as a failed link; the second toast argument is 6 here against
            // 3 elsewhere.
            if (StringUtils.isEmpty(subToken)) {
                DialogUtils.showToast(R.string.empty_url_other_discussion_fail, 6);
                finish();
            }
        } else {
            finish();
        }
    }
}
