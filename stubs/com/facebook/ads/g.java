// Stand-in for the Facebook Audience Network SDK, not served, under the short names the app calls.
// g.a starts the SDK.
package com.facebook.ads;

import android.content.Context;

public class g {
    public static void a(Context context) {
    }
}
