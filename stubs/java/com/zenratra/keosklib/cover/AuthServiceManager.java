/*
 * STAND-IN: Auth0 sign-in is a sign-in service that can't be had here. This plain stand-in is
 * signed out and has no metadata; only a test's own call to setSignedIn changes that.
 */
package com.zenratra.keosklib.cover;

import java.util.Map;

/**
 * Stand-in for the Auth0 sign-in service: whether a user is signed in, and the user's app
 * metadata (a map whose "subscriptions" list holds maps with a "gid").
 */
public class AuthServiceManager {

    private static AuthServiceManager sInstance;

    private boolean mIsLoggedIn;
    private Map<String, Object> mAppMetadata;

    private AuthServiceManager() {
    }

    public static synchronized AuthServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new AuthServiceManager();
        }
        return sInstance;
    }

    public boolean getIsLoggedIn() {
        return mIsLoggedIn;
    }

    /**
     * Returns the signed-in user's app metadata, or null.
     */
    public Map<String, Object> getAppMetadata() {
        return mAppMetadata;
    }

    /**
     * For tests only: signs a user in with the given metadata, or out (false, null).
     */
    public void setSignedIn(boolean isLoggedIn, Map<String, Object> appMetadata) {
        mIsLoggedIn = isLoggedIn;
        mAppMetadata = appMetadata;
    }
}
