// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook;

/** Hears how a sign-in or share ended. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
