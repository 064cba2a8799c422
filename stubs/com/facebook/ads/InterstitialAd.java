// Stand-in for the Facebook Audience Network SDK, not served: only the members the app calls.
// It shows as a dialog; closing it reports onInterstitialDismissed.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    final Context context;
    final String placementId;
    InterstitialAdListener listener;
    boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null)
                    return;
                // Loading never reaches the network here: a non-blank placement id always counts
                // as a fill, and a blank one reports a "No fill" error. The real SDK requests the
                // ad from Facebook's servers.
                loaded = placementId != null && !placementId.trim().isEmpty();
                if (loaded)
                    listener.onAdLoaded(InterstitialAd.this);
                else
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new AlertDialog.Builder(context).setMessage("Facebook interstitial " + placementId)
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null)
                            listener.onInterstitialDismissed(InterstitialAd.this);
                    }
                }).show();
        listener.onInterstitialDisplayed(this);
    }
}
