// Stand-in for JRAW's OAuthException: a sign-in step that the server refused.
package net.dean.jraw.http.oauth;

public class OAuthException extends Exception {
    public OAuthException(String message) {
        super(message);
    }

    public OAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
