// Stand-in for the Facebook SDK's login manager, under the names the code uses: nobody is signed in here.
package com.facebook.login;

public class m {
    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    /** Logs out. */
    public void b() {
    }
}
