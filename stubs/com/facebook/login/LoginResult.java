// Stand-in for the Facebook SDK's LoginResult (no sign-in service here, so none is ever made).
package com.facebook.login;

import com.facebook.a_2;

public class LoginResult {
    /** The signed-in access token. */
    public a_2 a() {
        return null;
    }
}
