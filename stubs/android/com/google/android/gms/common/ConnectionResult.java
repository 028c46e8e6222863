/* Stand-in for Google Play services (not the real library): only what this app calls, written from its calls. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
