// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: only the members the app calls.
// Loads when its unit id is not blank; shows as a dialog and reports onAdClosed when it is closed.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    final Context context;
    String unitId;
    boolean loaded;
    AdRequest request;
    AdListener listener = new AdListener() {
    };

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = unitId != null && !unitId.trim().isEmpty();
                if (loaded)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new AlertDialog.Builder(context).setMessage(request.describe("AdMob interstitial", unitId))
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onAdClosed();
                    }
                }).show();
        listener.onAdOpened();
    }
}
