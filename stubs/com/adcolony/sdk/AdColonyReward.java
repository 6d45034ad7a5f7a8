// Stand-in for the AdColony SDK's reward value (com.adcolony.sdk.AdColonyReward); the app reads nothing from it.
package com.adcolony.sdk;

public class AdColonyReward {
}
