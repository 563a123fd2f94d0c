// Stand-in for JRAW's OAuthData: the token answer of /api/v1/access_token.
package net.dean.jraw.http.oauth;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.models.JsonModel;

public class OAuthData extends JsonModel {
    public OAuthData(JsonNode dataNode) {
        super(dataNode);
    }

    public String getAccessToken() {
        return data("access_token");
    }

    public String getRefreshToken() {
        return data("refresh_token");
    }
}
