package app.network;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.accounts.AccountManager2;
import app.http.ApiResponse;
import io.reactivex.Single;
import net.dean.jraw.RedditClient;
import net.dean.jraw.http.oauth.OAuthData;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the request that checks the signed-in account's authorisation with the server.
 */
public class RequestBuilder {

    public RequestBuilder build() {
        return this;
    }

    public Single<ApiResponse> withClient(final OkHttpClient client) {
        return Single.fromCallable(new Callable<ApiResponse>() {
            @Override
            public ApiResponse call() throws Exception {
                RedditClient reddit = AccountManager2.getInstance().getRedditClient();
                Request.Builder request = new Request.Builder().url(reddit.getBaseUrl() + "/api/v1/me");
                OAuthData data = reddit.getOAuthData();
                if (data != null && data.getAccessToken() != null) {
                    request.header("Authorization", "bearer " + data.getAccessToken());
                }
                try (Response response = client.newCall(request.build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    return new ApiResponse(reddit, response.body().string());
                }
            }
        });
    }
}
