// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook;

/** An error of a sign-in or share. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
