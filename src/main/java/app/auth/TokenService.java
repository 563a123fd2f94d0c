package app.auth;

import com.zalnomex.core.authentication.pojo.AuthenticationToken;
import com.zalnomex.core.authentication.pojo.TokenRequest;

/**
 * Service for make request to "oauth/token" end point
 */
public interface TokenService {

    /**
     * Request token for specific {@link TokenRequest}
     *
     * @return AuthenticationToken
     */
    @ah.o_2("oauth/token")
    xg.b_2<AuthenticationToken> requestToken(@ah.a_2 TokenRequest request);
}
