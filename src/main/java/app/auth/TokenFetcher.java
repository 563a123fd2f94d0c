/*
 * Implementations such as DefaultTokenFetcher turn a session into a TokenRequest and return the
 * service's response, and may throw IOException.
 */
package app.auth;

import com.zalnomex.core.authentication.pojo.AuthenticationToken;

import zalnomex.sdk.CacheKeyProvider;

import java.io.IOException;

import retrofit2.Response;

/**
 * Fetch tokens using the token service
 */
public interface TokenFetcher {

    Response<AuthenticationToken> fetch(CacheKeyProvider cacheKeyProvider,
                                   TokenService tokenService,
                                   SessionToken session) throws IOException;
}
