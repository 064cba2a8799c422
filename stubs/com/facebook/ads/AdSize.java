// Stand-in for the Facebook Audience Network SDK, not served, under the short names the app calls.
// c: the phone banner (50 dp), d: the tablet banner (90 dp).
package com.facebook.ads;

public class AdSize {
    public static final AdSize c = new AdSize(50);
    public static final AdSize d = new AdSize(90);
    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
