/*
 * Builds the fragment for a feed name, packing its inputs into an argument Bundle.
 * createSubredditFragment chooses by the name. "RPAN Livestream" in any case gives an
 * RpanFragment. A name starting with "/m/" gives a galnonia fragment for the current account, with
 * the prefix stripped. Any other name gives a SubredditFragment2, with a blank name replaced by
 * "frontpage".
 */
package fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.multi.GalnoniaFragment;

import app.photoviewer.RpanFragment;
import app.photoviewer.SubredditFragment2;
import app.photoviewer.SubredditFragment3;


import org.apache.commons.lang3.StringUtils;

import app.accounts.AccountManager2;
import net.dean.jraw.paginators.OriginalContentType;

public class FragmentFactory {
    public static Fragment createProfileFragment(String username, String multiName) {
        Fragment fragment = new GalnoniaFragment();
        Bundle bundle = new Bundle();
        // The username and galnonia name are stored under the keys EXTRA_PROFILE and
        // EXTRA_FULL_NAME.
        bundle.putString("EXTRA_PROFILE", username);
        bundle.putString("EXTRA_FULL_NAME", multiName);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment createOptionsFragment(OriginalContentType ocType) {
        Fragment submissionListFragment = new SubredditFragment3();
        Bundle bundle = new Bundle();
        // The enum is stored by its constant name, so the reader must turn it back with valueOf.
        bundle.putString("EXTRA_OC", ocType.name());
        submissionListFragment.setArguments(bundle);
        return submissionListFragment;
    }

    public static Fragment createSubredditFragment(String subredditName) {
        if ("RPAN Livestream".equalsIgnoreCase(subredditName)) {
            return new RpanFragment();
        } else if (StringUtils.startsWithIgnoreCase(subredditName, "/m/")) {
            // Example: "/m/tech" opens the current account's galnonia "tech".
            return FragmentFactory.createProfileFragment(AccountManager2.getInstance().getUsername(), StringUtils.removeStart(subredditName, "/m/"));
        } else {
            // When StringUtils.isBlank(subredditName) holds, the front page is shown instead.
            if (StringUtils.isBlank(subredditName)) {
                subredditName = "frontpage";
            }

            Fragment async = new SubredditFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("subreddit", subredditName);
            async.setArguments(bundle);
            return async;
        }
    }
}
