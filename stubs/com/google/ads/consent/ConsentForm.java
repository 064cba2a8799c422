// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served.
// The form is a dialog offering the chosen options; closing it reports the user's choice, or
// UNKNOWN when the user chose none.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    final Builder options;
    ConsentStatus choice;

    ConsentForm(Builder options) {
        this.options = options;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // This stub reports the form as loaded on the next main-looper turn and never
                // fails. The real form fetches its page from the web and can report
                // onConsentFormError.
                options.listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        choice = ConsentStatus.UNKNOWN;
        AlertDialog.Builder dialog = new AlertDialog.Builder(options.context).setTitle("Ad consent")
                .setMessage("May we show you ads that suit you? Privacy policy: " + options.privacyUrl);
        if (options.personalized)
            dialog.setPositiveButton("Personalized ads", choose(ConsentStatus.PERSONALIZED));
        if (options.nonPersonalized)
            dialog.setNegativeButton("Non-personalized ads", choose(ConsentStatus.NON_PERSONALIZED));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                // userPrefersAdFree is always false here, because this Builder has no ad-free
                // option. The real form passes true when the user picks the ad-free choice.
                options.listener.onConsentFormClosed(choice, false);
            }
        }).show();
        options.listener.onConsentFormOpened();
    }

    DialogInterface.OnClickListener choose(final ConsentStatus status) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                choice = status;
            }
        };
    }

    public static class Builder {
        final Context context;
        final URL privacyUrl;
        ConsentFormListener listener = new ConsentFormListener() {
        };
        boolean personalized, nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
