// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook.login;

/** The result of a sign-in that succeeded; none does here. */
public final class LoginResult {
    private LoginResult() {
    }
}
