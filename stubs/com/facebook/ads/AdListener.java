// Stand-in for the Facebook Audience Network SDK, not served, under the short names the app calls.
// a: loaded, b: clicked, c: impression logged.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);
}
