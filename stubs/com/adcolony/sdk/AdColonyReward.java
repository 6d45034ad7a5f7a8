// Stand-in for the AdColony SDK's reward value (com.adcolony.sdk.AdColonyReward); the app reads only success().
// The stand-in SDK never fills an ad, so no reward is ever made.
package com.adcolony.sdk;

public class AdColonyReward {

    public boolean success() {
        return true;
    }
}
