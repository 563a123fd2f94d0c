/*
 * Chooses a token request from the session and runs it synchronously through the given
 * TokenService, returning the raw Retrofit response. A null session or NO_TOKEN gets an
 * application token, a session with a refresh token gets a user-token refresh, and any other
 * session falls back to an application token.
 */
package app.auth;

import android.text.TextUtils;

import com.zalnomex.core.authentication.pojo.AuthenticationToken;
import com.zalnomex.core.authentication.pojo.TokenRequest;

import zalnomex.sdk.CacheKeyProvider;

import java.io.IOException;

import retrofit2.Response;

public class DefaultTokenFetcher implements TokenFetcher {

    @Override
    public Response<AuthenticationToken> fetch(CacheKeyProvider cacheKeyProvider,
                                          TokenService tokenService,
                                          SessionToken session) throws IOException {
        // NO_TOKEN is matched by identity, since its equals is not overridden.
        if (session == null || SessionToken.NO_TOKEN.equals(session)) {
            // execute() blocks the caller and throws IOException if the call cannot complete.
            return tokenService.requestToken(TokenRequest.applicationTokenRequest(cacheKeyProvider)).execute();
        } else if (!TextUtils.isEmpty(session.getRefreshToken())) {
            return tokenService.requestToken(TokenRequest.refreshUserTokenRequest(cacheKeyProvider, session.getRefreshToken())).execute();
        } else {
            // Reached when the refresh token is null or empty.
            return tokenService.requestToken(TokenRequest.applicationTokenRequest(cacheKeyProvider)).execute();
        }
    }
}
