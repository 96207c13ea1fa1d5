// Stand-in for Play services' GooglePlayServicesUtil, which can't be had here (see README, Stand-ins).
package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' GooglePlayServicesUtil: Play services always report available.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Ignores context; always SUCCESS.
        return ConnectionResult.SUCCESS;
    }
}
