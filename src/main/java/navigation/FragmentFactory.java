/*
 * Builds the fragment for a navigation target. A subreddit name is routed to the livestream
 * screen, the signed-in user's galnonia or a plain subreddit listing, and profiles and
 * original-content listings have their own builders. Each builder fills a Bundle and sets it as
 * the fragment's arguments before returning it.
 */
package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.accounts.AccountManager2;
import app.browser.LivestreamFragment;
import app.browser.SubredditFragment;
import app.browser.SubredditFragment2;
import app.multi.GalnoniaFragment;


import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.paginators.OriginalContentType;

public class FragmentFactory {
    /**
     * Arguments are read by GalnoniaFragment under these exact keys.
     */
    public static Fragment newProfileFragment(String userName, String multiName) {
        Fragment fragment;
        fragment = new GalnoniaFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_PROFILE", userName);
        args.putString("EXTRA_FULL_NAME", multiName);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newOriginalContentFragment(OriginalContentType sortType) {
        Fragment fragment;
        fragment = new SubredditFragment2();
        Bundle args = new Bundle();
        // Stores the enum constant's name rather than its ordinal; a null sortType throws here.
        args.putString("EXTRA_OC", sortType.name());
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The checks run in this order. The livestream name is matched ignoring case. Then "/m/tech"
     * opens the signed-in user's galnonia "tech". Otherwise a null or blank name falls back to
     * "frontpage".
     */
    public static Fragment createForSubreddit(String subreddit) {
        Fragment fragment;
        if ("RPAN Livestream".equalsIgnoreCase(subreddit)) {
            fragment = new LivestreamFragment();
            return fragment;
        }

        // A null name fails both this and the livestream check, so it reaches the blank fallback
        // below.
        if (StringUtils.startsWith(subreddit, "/m/")) {
            String userName = AccountManager2.getInstance().getUsername();
            // Everything after the first "/m/" is kept: "/m/a/b" gives "a/b", and "/m/" alone
            // gives "".
            String fullName = StringUtils.substringAfter(subreddit, "/m/");
            fragment = FragmentFactory.newProfileFragment(userName, fullName );
            return fragment;
        }



        String name = subreddit;
        if (StringUtils.isBlank(name)) {
            name = "frontpage";
        }
        fragment = new SubredditFragment();
        Bundle args = new Bundle();

        args.putString("subreddit", name);
        fragment.setArguments(args);
        return fragment;
    }
}
