// Stand-in for the Facebook SDK's access token, under the name the code uses: nobody is signed in here.
package com.facebook;

public class a_2 {
    /** The current access token: none. */
    public static a_2 a() {
        return null;
    }
}
