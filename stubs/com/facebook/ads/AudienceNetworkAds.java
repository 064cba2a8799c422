// Stand-in for the Facebook Audience Network SDK, not served: only the members the app calls.
// initialize starts the SDK.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
