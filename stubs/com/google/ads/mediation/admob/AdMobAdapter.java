// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: only the members the app calls.
package com.google.ads.mediation.admob;

// Names the AdMob network for its extras bundle.
public class AdMobAdapter {
}
