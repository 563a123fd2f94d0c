package app.errors;

import api.ApiError;
import net.dean.jraw.RedditClient;

/**
 * A failed request that a task run on the subreddit can repair before the listing loads again.
 */
public abstract class SubredditTask extends ApiError {

    protected SubredditTask(Exception exception) {
        super(exception);
    }

    public abstract void perform(RedditClient client, String subredditName) throws Exception;
}
