/*
 * When run, builds a LoginActivity.AuthTask from the owner's OAuth helper, credentials and stored
 * code, and executes it.
 */
package o.o.joey.Activities;

class AuthStartRunnable implements Runnable {
    final LoginWebClient owner;
    final String authCode;

    AuthStartRunnable(LoginWebClient owner, String authCode) {
        this.owner = owner;
        this.authCode = authCode;
    }

    @Override
    public void run() {
        new LoginActivity.AuthTask(owner.tokenClient, owner.oauthRequest, authCode).execute();
    }
}
