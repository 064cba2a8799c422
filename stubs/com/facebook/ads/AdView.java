// Stand-in for the Facebook Audience Network SDK, not served: only the members the app calls.
// A banner: it loads when its placement id is not blank, else reports onError.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    final String placementId;
    AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        setHeight((int) (size.height * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.rgb(144, 202, 249));
        setTextColor(Color.BLACK);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null)
                    return;
                if (placementId == null || placementId.trim().isEmpty()) {
                    listener.onError(AdView.this, new AdError("No fill"));
                } else {
                    setText("Facebook " + placementId);
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
