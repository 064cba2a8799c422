// Stand-in for the StartApp SDK, which is not served: only the members the app calls.
// Keeps the user's consent, per app.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String applicationId, boolean enableReturnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        context.getSharedPreferences("startapp", Context.MODE_PRIVATE).edit().putBoolean(consentType, enabled).apply();
    }
}
