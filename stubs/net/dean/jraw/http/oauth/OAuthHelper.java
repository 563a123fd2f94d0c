// Stand-in for JRAW's OAuthHelper: sign-in against the server's /api/v1/authorize and /api/v1/access_token.
package net.dean.jraw.http.oauth;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.dean.jraw.RedditClient;
import net.dean.jraw.http.RestResponse;
import okhttp3.HttpUrl;

public class OAuthHelper {
    private final RedditClient client;
    private String state;
    private String refreshToken;

    public OAuthHelper(RedditClient client) {
        this.client = client;
    }

    /**
     * The page where the user allows the app; it redirects to the credentials' redirect URL with
     * state and code.
     */
    public URL getAuthorizationUrl(Credentials credentials, boolean permanent, String... scopes) {
        state = UUID.randomUUID().toString();
        // In this stub the authorize page is always the compact (mobile) one, and the method takes
        // no flag for it, unlike JRAW, whose getAuthorizationUrl has a useMobileSite argument that
        // chooses between the compact and the full page.
        HttpUrl url = HttpUrl.get(client.getBaseUrl()).newBuilder()
                .encodedPath("/api/v1/authorize.compact")
                .addQueryParameter("client_id", credentials.getClientId())
                .addQueryParameter("response_type", "code")
                .addQueryParameter("state", state)
                .addQueryParameter("redirect_uri", credentials.getRedirectUrl())
                .addQueryParameter("duration", permanent ? "permanent" : "temporary")
                .addQueryParameter("scope", String.join(" ", scopes))
                .build();
        try {
            return new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Exchanges the code of the redirect URL the browser reached for a token.
     */
    public OAuthData fetchOAuthData(String redirectUrl, Credentials credentials) throws OAuthException {
        HttpUrl url = HttpUrl.parse(redirectUrl);
        if (url == null) {
            throw new OAuthException("Not a URL: " + redirectUrl);
        }
        if (url.queryParameter("error") != null) {
            throw new OAuthException(url.queryParameter("error"));
        }
        if (state != null && !state.equals(url.queryParameter("state"))) {
            throw new OAuthException("State does not match");
        }
        String code = url.queryParameter("code");
        if (code == null) {
            throw new OAuthException("No code in " + redirectUrl);
        }
        Map<String, String> args = new LinkedHashMap<>();
        args.put("grant_type", "authorization_code");
        args.put("code", code);
        args.put("redirect_uri", credentials.getRedirectUrl());
        return token(credentials, args);
    }

    /**
     * A token without a user, for the device id of the credentials.
     */
    public OAuthData easyAuth(Credentials credentials) throws OAuthException {
        Map<String, String> args = new LinkedHashMap<>();
        args.put("grant_type", "https://oauth.reddit.com/grants/installed_client");
        args.put("device_id", String.valueOf(credentials.getDeviceId()));
        return token(credentials, args);
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * A new access token for the refresh token set before.
     */
    public OAuthData refreshToken(Credentials credentials) throws OAuthException {
        if (refreshToken == null) {
            throw new OAuthException("No refresh token");
        }
        Map<String, String> args = new LinkedHashMap<>();
        args.put("grant_type", "refresh_token");
        args.put("refresh_token", refreshToken);
        return token(credentials, args);
    }

    /**
     * Token data kept from an earlier sign-in (the JSON of OAuthData.getDataNode()), with the
     * refresh token set before when it holds none; nothing is sent.
     */
    public OAuthData restoreOAuthData(Credentials credentials, String json) throws OAuthException {
        try {
            ObjectNode n = (ObjectNode) new ObjectMapper().readTree(json);
            if (!n.hasNonNull("refresh_token") && refreshToken != null) {
                n.put("refresh_token", refreshToken);
            }
            return new OAuthData(n);
        } catch (IOException | ClassCastException e) {
            throw new OAuthException("Stored token data unreadable", e);
        }
    }

    private OAuthData token(Credentials credentials, Map<String, String> args) throws OAuthException {
        RestResponse r = client.requestToken(credentials.getClientId(), args);
        if (!r.isSuccessful() || r.getJson() == null || !r.getJson().hasNonNull("access_token")) {
            throw new OAuthException("Token request failed (" + r.getStatusCode() + "): " + r.getRaw());
        }
        OAuthData data = new OAuthData(r.getJson());
        if (data.getRefreshToken() != null) {
            refreshToken = data.getRefreshToken();
        } else if (refreshToken != null) {
            ((ObjectNode) r.getJson()).put("refresh_token", refreshToken);
        }
        return data;
    }
}
