// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: only the members the app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    final Bundle extras = new Bundle();

    // A banner's text: the unit, and whether non-personalized ads were asked for.
    String describe(String network, String unitId) {
        return network + " " + unitId + ("1".equals(extras.getString("npa")) ? " (non-personalized)" : "");
    }

    public static class Builder {
        final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
            request.extras.putAll(networkExtras);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
