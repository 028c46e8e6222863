/* Stand-in for Google Analytics v3 (not the real library): sends nothing, it logs each hit under the tag GAv3. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** The app's one tracker; it records the screens shown. */
public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.i("GAv3", "start " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i("GAv3", "stop " + activity.getClass().getName());
    }
}
