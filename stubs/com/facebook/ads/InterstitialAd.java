// Stand-in for the Facebook Audience Network SDK, not served, under the short names the app calls.
// a() loads, b() destroys, c() tells whether it is loaded, d() shows it as a dialog; closing it
// reports e.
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

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null)
                    return;
                loaded = placementId != null && !placementId.trim().isEmpty();
                if (loaded)
                    listener.a(InterstitialAd.this);
                else
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
            }
        });
    }

    public void b() {
        listener = null;
    }

    public boolean c() {
        return loaded;
    }

    public void d() {
        loaded = false;
        new AlertDialog.Builder(context).setMessage("Facebook interstitial " + placementId)
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null)
                            listener.e(InterstitialAd.this);
                    }
                }).show();
        listener.d(this);
    }
}
