/*
 * Keeps in-memory overrides for vote, saved, hidden, favorite and NSFW states the user changed, so
 * the display shows them without asking the API again. Each getter checks its static map first,
 * keyed by a full name or a subreddit or user name, and only then falls back to the model object
 * or stored preferences. Each setter writes the map and, except for messages, posts an event on
 * the default EventBus so views can refresh. The maps are shared static state and are swapped for
 * empty ones whenever the account changes, through the listener the singleton registers when the
 * class initialises.
 */
package app.notify;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.holder.ContributionHolder;
import app.holder.NameFlagHolder;
import app.holder.ProfileChangedEvent;
import app.holder.SubmissionFlagHolder;
import app.holder.TextFlagPair;
import app.reddit.model.Vote;
import org.apache.commons.lang3.BooleanUtils;

import java.util.HashMap;

import net.dean.jraw.models.Account;
import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Message;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Subreddit;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents a collection of content change states. When a user casts a vote,
 * you can be pretty sure that we don't need to query the API to see if that vote is still
 * the case. This class stores content manipulations within memory so that we can keep displaying
 * correct information, without impacting the performance of rendering the content
 */
public class ContentStateCache implements AccountManager2.AccountListener {
    /**
     * Keyed by a contribution's full name; a vote stored here takes precedence over the vote the
     * model object reports.
     */
    public static HashMap<String, Vote> voteStates = new HashMap<>();
    public static HashMap<String, Boolean> contributionSaved = new HashMap<>();
    public static HashMap<String, Boolean> messageSaved = new HashMap<>();
    public static HashMap<String, Boolean> subredditFavorite = new HashMap<>();
    public static HashMap<String, Boolean> subredditNsfw = new HashMap<>();
    public static HashMap<String, Boolean> submissionHidden = new HashMap<>();
    public static HashMap<String, Boolean> userHidden = new HashMap<>();
    /**
     * Created after the maps during class initialisation, so the first use of any static member of
     * this class registers the listener with AccountManager2.
     */
    private static ContentStateCache instance = new ContentStateCache();

    /**
     * Registers the single instance as an account listener so the cache is cleared on account changes
     */
    private ContentStateCache() {
        AccountManager2.getInstance().addListener(this);
    }

    public static ContentStateCache getInstance() {
        return instance;
    }

    /**
     * Returns the vote for the provided contribution.
     *
     * @param contribution The contribution to determine the vote for
     */
    public static Vote getVote(PublicContribution contribution) {
        // Logged out always reads as no vote, even when an entry was stored earlier.
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return Vote.NO_VOTE;
        }
        // A cached entry wins, so after setVote this returns the vote passed in even if the
        // contribution object still carries its old vote.
        if (voteStates.containsKey(contribution.getFullName())) {
            return voteStates.get(contribution.getFullName());
        }
        return contribution.getVote();

    }

    public static boolean isSubredditNsfw(String id, Subreddit subreddit) {
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return false;
        }
        if (subredditNsfw.containsKey(id)) {
            return subredditNsfw.get(id);
        }

        // When a Subreddit model is supplied, its flag is cached, with null stored as false, so
        // later calls with only the id give the same answer.
        if (subreddit != null) {
            Boolean nsfw = subreddit.isNsfw();
            if (nsfw == null) {
                nsfw = false;
            }

            subredditNsfw.put(id, nsfw);
            return nsfw;
        }
        /*
         * Fall back to checking saved preferences
         */
        return FeatureFlags.contains(FeatureFlags.getInstance().getNsfwSubreddits(AccountManager2.getInstance().getUsername()), id);
    }

    public static boolean isUserHiddenByName(String userName) {
        if (StringUtils.isBlank(userName)) {
            return false;
        }
        // Only the cache is consulted, so a name never passed to a setter reads as not hidden.
        if (userHidden.containsKey(userName)) {
            return userHidden.get(userName);
        }
        return false;
    }

    public static boolean isUserHidden(Account account) {
        if (account == null) {
            return false;
        }
        String userName = account.getFullName();
        if (userHidden.containsKey(userName)) {
            return userHidden.get(userName);
        }
        // Without a cached entry the account's is_friend field decides; BooleanUtils.isTrue turns
        // a missing or null value into false.
        return BooleanUtils.isTrue(account.data("is_friend", Boolean.class));
    }

    public static boolean isSubmissionHidden(Submission submission) {
        if (submission == null) {
            return false;
        }
        String id = submission.getFullName();
        if (submissionHidden.containsKey(id)) {
            return submissionHidden.get(id);
        }
        return submission.isHidden();
    }

    public static boolean isMessageSaved(Message message) {
        String id = message.getFullName();
        if (messageSaved.containsKey(id)) {
            return messageSaved.get(id);
        }
        return message.isSaved();
    }


    public static boolean isContributionSaved(PublicContribution contribution) {
        String fullName = contribution.getFullName();
        if (contributionSaved.containsKey(fullName)) {
            return contributionSaved.get(fullName);
        }
        // Only Submission and Comment carry a saved flag here; any other contribution type reads
        // as unsaved.
        if (contribution instanceof Submission) {
            return BooleanUtils.isTrue(((Submission) contribution).isSaved());
        }
        if (contribution instanceof Comment) {
            return BooleanUtils.isTrue(((Comment) contribution).isSaved());
        }
        return false;
    }

    public static boolean isSubredditFavorite(String name, Subreddit subreddit) {

        if (!AccountManager2.getInstance().isLoggedIn()) {
            return false;
        }
        if (subredditFavorite.containsKey(name)) {
            return subredditFavorite.get(name);
        }
        // Same pattern as isSubredditNsfw: the model's favorite flag is cached, with null stored
        // as false.
        if (subreddit != null) {
            Boolean favorite = subreddit.isUserFavorite();
            if (favorite == null) {
                favorite = false;
            }
            subredditFavorite.put(name, favorite);
            return favorite;
        }



        // Without a model, the name is looked up in the current user's stored subscriptions, and
        // that result is not cached.
        return FeatureFlags.contains(FeatureFlags.getInstance().getSubscriptions(AccountManager2.getInstance().getUsername()), name);
    }

    private static void reset() {
        // New maps are assigned rather than the old ones cleared, so code holding a reference to
        // an old map keeps its entries.
        voteStates = new HashMap<>();
        contributionSaved = new HashMap<>();
        messageSaved = new HashMap<>();
        subredditFavorite = new HashMap<>();
        subredditNsfw = new HashMap<>();
        submissionHidden = new HashMap<>();
        userHidden = new HashMap<>();
    }

    public static void setSubredditNsfw(String subredditName, boolean nsfw) {
        // Ignored when logged out, matching the getter, which returns false in that state anyway.
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return;
        }
        subredditNsfw.put(subredditName, nsfw);

        org.greenrobot.eventbus.EventBus.getDefault().post(new NameFlagHolder(subredditName, nsfw));
    }

    public static void setUserHiddenByName(String userName, boolean hidden) {
        if (StringUtils.isBlank(userName)) {
            return;
        }
        // Writes the same userHidden map as setUserHidden, keyed by whatever name string is
        // passed.
        userHidden.put(userName, hidden);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ProfileChangedEvent(userName, hidden, AccountManager2.getInstance().getUsername()));
    }

    public static void setUserHidden(Account account, boolean hidden) {
        if (account == null) {
            return;
        }
        String name = account.getFullName();
        userHidden.put(name, hidden);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ProfileChangedEvent(name, hidden, AccountManager2.getInstance().getUsername()));
    }

    public static void setSubmissionHidden(Submission submission, boolean hidden) {
        if (submission == null) {
            return;
        }
        String fullName = submission.getFullName();
        submissionHidden.put(fullName, hidden);
        org.greenrobot.eventbus.EventBus.getDefault().post(new SubmissionFlagHolder(submission, hidden));
    }


    /**
     * Unlike the other setters this posts no event, so views see the change only when they next
     * call isMessageSaved.
     */
    public static void setMessageSaved(Message message, boolean saved) {
        String fullName = message.getFullName();
        messageSaved.put(fullName, saved);
    }

    public static void setContributionSaved(PublicContribution contribution, boolean saved) {
        String fullName = contribution.getFullName();
        contributionSaved.put(fullName, saved);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ContributionHolder(contribution));
    }

    public static void setSubredditFavorite(String subredditName, boolean favorite) {
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return;
        }
        subredditFavorite.put(subredditName, favorite);
        org.greenrobot.eventbus.EventBus.getDefault().post(new TextFlagPair(subredditName, favorite));
    }

    public static void setVote(PublicContribution contribution, Vote vote) {
        String identifier = contribution.getFullName();
        String fullName = identifier;
        // The vote is stored before the ContributionHolder event is posted, so a listener that
        // calls getVote already reads the new value.
        voteStates.put(fullName, vote);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ContributionHolder(contribution));
    }

    @Override
    public void onAccountChanged(boolean invalidate) {
        // Every account change drops all cached states, so states recorded under one account are
        // not shown for another.
        reset();
    }

    /**
     * A change to the account list alone leaves the cached states in place.
     */
    @Override
    public void onAccountsUpdated() {

    }
}
