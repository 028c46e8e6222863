/* Stand-in for Google Analytics v3 (not the real library): sends nothing, it logs each hit under the tag GAv3. */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
        Log.i("GAv3", "hit " + params);
    }
}
