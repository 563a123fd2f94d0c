/*
 * Jackson fills the four fields from the token response and ignores unknown properties. The
 * getters serve the values through SessionToken, and getError wraps a present error message.
 */
package com.zalnomex.core.authentication.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalnomex.core.gfycatapi.pojo.ErrorMessage;

import app.auth.SessionToken;

/**
 * A token the GIF host answers "oauth/token" with. It is also the type the token store keeps.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationToken implements SessionToken {

    @JsonProperty("access_token")
    private String accessToken;
    @JsonProperty("refresh_token")
    private String refreshToken;
    /**
     * The resource_owner property is the value returned as the user id.
     */
    @JsonProperty("resource_owner")
    private String userid;
    @JsonProperty("errorMessage")
    private String errorMessage;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String getUserid() {
        return userid;
    }

    /**
     * JsonIgnore keeps this derived getter out of JSON, so storing the token writes only the
     * annotated fields. The same text is passed as both ErrorMessage arguments.
     */
    @JsonIgnore
    @Override
    public ErrorMessage getError() {
        if (errorMessage == null) {
            return null;
        }
        return new ErrorMessage(errorMessage, errorMessage);
    }
}
