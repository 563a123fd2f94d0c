/*
 * Configures a PrefsRegistry of SessionToken with the name "TOKEN_PREFERENCES_NAME", the class
 * AuthenticationToken and NO_TOKEN.
 */
package app.auth;

import android.content.Context;

import com.zalnomex.core.authentication.pojo.AuthenticationToken;

import zalnomex.sdk.PrefsRegistry;

public class SessionTokenStore extends PrefsRegistry<SessionToken> {

    public SessionTokenStore(Context context) {
        super(context, "TOKEN_PREFERENCES_NAME", AuthenticationToken.class, SessionToken.NO_TOKEN);
    }

}
