package app.api;

import api.ApiError;
import app.http.ApiResponse;

/**
 * A request that the server refused for want of authorisation.
 */
public class ApiAuthError extends ApiError {

    public ApiAuthError(Exception exception) {
        super(exception);
    }

    /**
     * Asks for the subreddit again with the client that has just been authorised; throws when the
     * server still refuses it.
     */
    public void retry(ApiResponse response, String subredditName) {
        response.getClient().getSubreddit(subredditName);
    }
}
