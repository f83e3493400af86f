// Stand-in for the Facebook SDK's profile: nobody is signed in here.
package com.facebook;

public class Profile {
    /** The current profile: none. */
    public static Profile getCurrentProfile() {
        // Always null here, unlike the SDK, which gives the signed-in user's profile.
        return null;
    }
}
