// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: only the members the app calls.
// A banner loads when its unit id is not blank and fails otherwise; it shows its unit as text.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView {
    String unitId;
    AdListener listener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdRequest request) {
        // Answers later, like the SDK, so a listener set after loadAd still hears it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (unitId == null || unitId.trim().isEmpty()) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    setText(request.describe("AdMob", unitId));
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = new AdListener() {
        };
    }
}
