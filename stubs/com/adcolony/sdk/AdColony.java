// Stand-in for the AdColony SDK (com.adcolony.sdk.AdColony). No ad network is reachable: the SDK
// keeps what it is given, and no interstitial request is ever filled, so the app's fallbacks run.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return configure(activity, new AdColonyAppOptions(), appId, zoneIds);
    }

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return activity != null && appId != null;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    /** No fill: the listener is never called back and false says no request went out. */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return false;
    }
}
