package app.http;

import net.dean.jraw.RedditClient;

/**
 * The server's answer to an authorised request, with the client that made it.
 */
public class ApiResponse {

    private final RedditClient client;
    private final String body;

    public ApiResponse(RedditClient client, String body) {
        this.client = client;
        this.body = body;
    }

    public RedditClient getClient() {
        return client;
    }

    public String getBody() {
        return body;
    }
}
