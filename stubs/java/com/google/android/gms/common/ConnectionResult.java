// Stand-in for Play services' ConnectionResult, which can't be had here (see README, Stand-ins).
package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult: only the result code the library compares with.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
