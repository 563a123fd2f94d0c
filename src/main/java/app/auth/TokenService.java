package app.auth;

import com.zalnomex.core.authentication.pojo.AuthenticationToken;
import com.zalnomex.core.authentication.pojo.TokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Service for make request to "oauth/token" end point
 */
public interface TokenService {

    /**
     * Request token for specific {@link TokenRequest}
     *
     * @return AuthenticationToken
     */
    @POST("oauth/token")
    Call<AuthenticationToken> requestToken(@Body TokenRequest request);
}
