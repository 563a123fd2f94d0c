// Stand-in for JRAW's OAuthData: the token answer of /api/v1/access_token.
package net.dean.jraw.http.oauth;

import java.util.Date;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.models.JsonModel;

public class OAuthData extends JsonModel {
    private final long createdAt = System.currentTimeMillis();

    public OAuthData(JsonNode dataNode) {
        super(dataNode);
    }

    public String getAccessToken() {
        return data("access_token");
    }

    public String getRefreshToken() {
        return data("refresh_token");
    }

    public String getTokenType() {
        return data("token_type");
    }

    public String getScope() {
        return data("scope");
    }

    public Date getExpirationDate() {
        Long seconds = data("expires_in", Long.class);
        return new Date(createdAt + (seconds == null ? 3600L : seconds) * 1000L);
    }
}
