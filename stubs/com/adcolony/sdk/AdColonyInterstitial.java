// Stand-in for an AdColony interstitial ad (com.adcolony.sdk.AdColonyInterstitial). The stand-in
// SDK never fills a request, so no instance reaches the app; show() would show nothing.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    public boolean show() {
        return false;
    }
}
