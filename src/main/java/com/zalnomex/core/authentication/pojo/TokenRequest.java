/*
 * The two factories are the only way to build a request. Each sets the grant type and copies the
 * client id and secret from the credentials. NON_NULL leaves null fields out of the JSON, so the
 * application request carries no refresh_token property.
 */
package com.zalnomex.core.authentication.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import zalnomex.sdk.CacheKeyProvider;

/**
 * The body posted to the GIF host's "oauth/token": an application token from the client
 * credentials, or a user token from a refresh token.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TokenRequest {

    @JsonProperty("grant_type")
    private final String grantType;
    @JsonProperty("client_id")
    private final String clientId;
    @JsonProperty("client_secret")
    private final String clientSecret;
    @JsonProperty("refresh_token")
    private final String refreshToken;

    private TokenRequest(String grantType, CacheKeyProvider credentials, String refreshToken) {
        this.grantType = grantType;
        // With null credentials both client fields stay null and are left out of the posted body.
        this.clientId = credentials == null ? null : credentials.getClientId();
        this.clientSecret = credentials == null ? null : credentials.getClientSecret();
        this.refreshToken = refreshToken;
    }

    public static TokenRequest applicationTokenRequest(CacheKeyProvider credentials) {
        return new TokenRequest("client_credentials", credentials, null);
    }

    /**
     * Uses the grant type "refresh" and sends the given refresh token along with the client
     * credentials.
     */
    public static TokenRequest refreshUserTokenRequest(CacheKeyProvider credentials, String refreshToken) {
        return new TokenRequest("refresh", credentials, refreshToken);
    }
}
