// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook;

import android.content.Intent;

/**
 * Takes the activity results of sign-in and share screens to their callbacks. No such screen of the
 * SDK is opened here, so no result is its.
 */
public interface CallbackManager {
    /** True when the result was for a callback of the SDK. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
