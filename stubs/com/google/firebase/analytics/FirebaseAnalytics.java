// Stand-in for Firebase Analytics (not served by any registry here): records nothing.
package com.google.firebase.analytics;

import android.content.Context;

/** The app's analytics entry point; no analytics run here. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
