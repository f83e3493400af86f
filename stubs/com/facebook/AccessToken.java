// Stand-in for the Facebook SDK's access token: nobody is signed in here.
package com.facebook;

public class AccessToken {
    /** The current access token: none. */
    public static AccessToken getCurrentAccessToken() {
        // Always null here, unlike the SDK, which gives the signed-in user's token.
        return null;
    }
}
