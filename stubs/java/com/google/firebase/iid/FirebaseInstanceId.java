// Stand-in for Firebase's FirebaseInstanceId, which can't be had here (see README, Stand-ins).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (the messaging service can't be had here): hands
 * out one token per app install, made on first request and kept in the app's own preferences.
 */
public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid.stand-in";
    private static final String TOKEN_KEY = "token";

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(FirebaseApp app) {
        mPreferences = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the instance id of the default app.
     *
     * @throws IllegalStateException if FirebaseApp was not initialised before
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    /**
     * Returns the token of this app install, making it on the first call. Blocking: call it off
     * the main thread.
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            String token = mPreferences.getString(TOKEN_KEY, null);
            if (token == null) {
                // Made locally here; Firebase gets the token from its servers, and its getToken
                // may return null at first.
                token = "stand-in-token-" + UUID.randomUUID();
                mPreferences.edit().putString(TOKEN_KEY, token).commit();
            }
            return token;
        }
    }
}
