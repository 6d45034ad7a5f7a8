// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost, static activity-lifecycle API).
// No ad network is reachable: the lifecycle calls do nothing, no ad is ever shown, so back
// presses are never consumed by an ad.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** True when an ad on screen took the back press; no ad is ever on screen. */
    public static boolean onBackPressed() {
        return false;
    }
}
