package app.subreddits;

import app.accounts.AppInfo;

/**
 * The values of the app's OAuth sign-in: its client id and the redirect URL the sign-in page
 * returns to, which the login screen watches for. The redirect host is one that never resolves,
 * so the page is caught before anything loads.
 */
public class AuthConfig {

    public static String getClientId() {
        return AppInfo.getCid();
    }

    public static String getRedirectUri() {
        return "https://auth.invalid/authorize_callback";
    }
}
