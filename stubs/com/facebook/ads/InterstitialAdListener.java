// Stand-in for the Facebook Audience Network SDK, not served, under the short names the app calls.
// d: displayed, e: dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void d(Ad ad);

    void e(Ad ad);
}
