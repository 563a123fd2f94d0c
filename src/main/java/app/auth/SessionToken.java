/*
 * Describes a serializable session credential: access token, refresh token, user id and error.
 * NO_TOKEN is one shared placeholder whose three string getters return null and whose error reads
 * "NoToken".
 */
package app.auth;

import com.zalnomex.core.gfycatapi.pojo.ErrorMessage;

import java.io.Serializable;

public interface SessionToken extends Serializable {

    long serialVersionUID = 2394850107646685071L;

    /**
     * Callers such as DefaultTokenFetcher compare against it by reference, so keep using this
     * instance.
     */
    SessionToken NO_TOKEN = new SessionToken() {

        @Override
        public String getAccessToken() {
            return null;
        }

        @Override
        public String getRefreshToken() {
            return null;
        }

        @Override
        public String getUserid() {
            return null;
        }

        @Override
        public String toString() {
            return "NO_TOKEN";
        }

        @Override
        public ErrorMessage getError() {
            // Builds a new ErrorMessage on each call.
            return new ErrorMessage("NoToken", "NoToken");
        }
    };

    String getAccessToken();

    String getRefreshToken();

    String getUserid();

    ErrorMessage getError();
}
