// Stand-in for the Facebook SDK's profile, under the name the code uses: nobody is signed in here.
package com.facebook;

public class y {
    /** The current profile: none. */
    public static y a() {
        return null;
    }
}
