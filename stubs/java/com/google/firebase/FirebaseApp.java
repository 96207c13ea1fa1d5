// Stand-in for Firebase's FirebaseApp, which can't be had here (see README, Stand-ins).
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (the messaging service can't be had here): holds the
 * application that the default app was initialised with. Only the members the library calls,
 * and what those need.
 */
public class FirebaseApp {

    private static FirebaseApp sDefaultApp;

    private final Context mApplicationContext;

    private FirebaseApp(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /**
     * Initialises the default app for the given context's application, or returns it when it is
     * initialised for that application already.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A different application context replaces the default app here; Firebase keeps and
        // returns the first one.
        if (sDefaultApp == null || sDefaultApp.mApplicationContext != applicationContext) {
            sDefaultApp = new FirebaseApp(applicationContext);
        }
        return sDefaultApp;
    }

    /**
     * Returns the default app.
     *
     * @throws IllegalStateException if {@link #initializeApp(Context)} was not called before
     */
    public static synchronized FirebaseApp getInstance() {
        if (sDefaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return sDefaultApp;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
