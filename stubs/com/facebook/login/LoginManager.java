// Stand-in for the Facebook SDK's login manager: nobody is signed in here.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, unlike the SDK, which clears the current token and profile.
     */
    public void logOut() {
    }
}
