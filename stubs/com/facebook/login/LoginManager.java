// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Signs the user in. No sign-in is possible here: a sign-in answers the registered callback's onError
 * ("not signed in"), posted to the main thread like the SDK's answer, so a callback registered right
 * after the call still hears it.
 */
public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new FacebookException("Not signed in: Facebook sign-in is not available"));
                }
            }
        });
    }
}
