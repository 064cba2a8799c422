// Stand-in for the StartApp SDK, which is not served: only the members the app calls.
// Needs no unit id: loads, shows as a dialog, and reports adHidden when it is closed.
package com.startapp.android.publish.adsCommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * In this stub loadAd always succeeds on the next main-loop turn and showAd always returns true
 * after opening a dialog, unlike the StartApp SDK, which fetches ads over the network and can
 * fail.
 */
public class StartAppAd extends Ad {
    public enum AdMode { AUTOMATIC }

    final Context context;
    boolean ready;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public static void disableSplash() {
    }

    public static void enableAutoInterstitial() {
    }

    public static void disableAutoInterstitial() {
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ready = true;
                listener.onReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(final AdDisplayListener listener) {
        ready = false;
        new AlertDialog.Builder(context).setMessage("StartApp interstitial")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.adHidden(StartAppAd.this);
                    }
                }).show();
        listener.adDisplayed(this);
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
