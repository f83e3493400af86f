// Stand-in for the Facebook SDK's LoginResult (no sign-in service here, so none is ever made).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    /** The signed-in access token. */
    public AccessToken getAccessToken() {
        // Always null here, unlike the SDK, which gives the new token.
        return null;
    }
}
