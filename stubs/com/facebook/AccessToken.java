// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook;

/** The signed-in user's token; nobody is signed in here, so there is none. */
public final class AccessToken {
    private AccessToken() {
    }

    /** The current token, or null when nobody is signed in (always, here). */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return true;
    }
}
