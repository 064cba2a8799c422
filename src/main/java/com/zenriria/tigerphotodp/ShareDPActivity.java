/*
 * Shows one saved image and lets the user share it to a fixed app or any app, hand it to a "Set
 * As" chooser, or delete it, while an ads strip shows a banner. onCreate turns the intent extra
 * into a full path in the static imagePath field, builds the share text, loads the preview, wires
 * the click handlers, and then calls loadBanner when connected and settings exist. loadBanner
 * picks a network from the shared Global bannerNetwork counter, runs that network's loader and
 * advances the counter. Each loader's failure callback calls loadBanner again, so a failed banner
 * falls through to the next enabled network.
 */
package com.zenriria.tigerphotodp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.ion.Ion;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import common.AdUnitConfig;
import common.ConnectionHelper;

import java.io.File;

public class ShareDPActivity extends Activity {

    Context appContext;
    /**
     * Static, so every instance of this activity shares it; the click handlers read it when
     * clicked rather than capturing it, so they always use the latest path set by onCreate.
     */
    static String imagePath;
    /**
     * Sent as EXTRA_TEXT by every share action; it is only built when an ImagePath extra exists,
     * which is also the only case where the handlers are wired.
     */
    String shareMessage;
    ConnectionHelper adHelper = null;
    /**
     * Filled by loadBanner from the ad unit store just before the matching loader runs; the
     * loaders read these fields, so a loader called on its own would use whatever id was last
     * stored.
     */
    String admobBannerId, facebookBannerId;
    /**
     * Appended to the ad unit resource names to form the lookup key in loadBanner, and also set as
     * the tag of the StartApp banner.
     */
    String adTag = "ShareDPActivity";
    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;
    private AdView admobView = null;
    private com.facebook.ads.AdView facebookAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup sits in one try, so an exception part way through leaves the screen partly
        // wired and is only logged.
        try {
            setContentView(R.layout.activity_share_dp_pager);
            appContext = this;
            adHelper = new ConnectionHelper(this);

            LinearLayout llAds = (LinearLayout) findViewById(R.id.llAds);
            ImageView imgImage = (ImageView) findViewById(R.id.imgImage);

            imgImage.setVisibility(View.VISIBLE);
            // This layout serves a single image: the image view is shown and the pager is hidden.
            findViewById(R.id.pager).setVisibility(View.GONE);

            // A missing extra sets null explicitly, because the static field may still hold a path
            // left by an earlier instance; with null, no handlers or banner are set up.
            if (getIntent().hasExtra("ImagePath"))
                imagePath = getIntent().getStringExtra("ImagePath");
            else
                imagePath = null;

            if (imagePath != null) {
                // The store URL from settings is used only when both the settings and the URL
                // exist; otherwise the text falls back to a Play Store details link built from
                // this package name.
                if (Global.settings != null) {
                    String app_store_url = Global.settings.getStoreUrl();
                    if (app_store_url != null) {
                        shareMessage = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n Download now " + app_store_url;
                    } else {
                        shareMessage = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
                    }
                } else {
                    shareMessage = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
                }
                // The extra is a file name relative to a folder named after the app on external
                // storage, e.g. "a.png" becomes "<external storage>/<app_name>/a.png"; this must
                // run before loadImage and before any click, since both read the field.
                imagePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + imagePath;

                loadImage();

                // Each share handler builds a content URI through FileProvider with the authority
                // "<package>.provider", which must match the provider declared for the app and
                // cover this folder, and grants read access so the receiving app can open the
                // file.
                findViewById(R.id.imgWp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(imagePath);
                        Uri contentUri = FileProvider.getUriForFile(ShareDPActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        // Setting the package limits the intent to one app; when that app is
                        // missing, startActivityForResult throws ActivityNotFoundException and the
                        // toast below is shown instead.
                        share.setPackage("com.whatsapp");
                        share.putExtra(Intent.EXTRA_STREAM, contentUri);
                        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            // Every action on this screen uses request code 11, and
                            // onActivityResult does not tell them apart.
                            startActivityForResult(share, 11);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ShareDPActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                findViewById(R.id.imgFb).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(imagePath);
                        Uri contentUri = FileProvider.getUriForFile(ShareDPActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.setPackage("com.facebook.katana");
                        share.putExtra(Intent.EXTRA_STREAM, contentUri);
                        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivityForResult(share, 11);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ShareDPActivity.this, "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                findViewById(R.id.imgIg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(imagePath);
                        Uri contentUri = FileProvider.getUriForFile(ShareDPActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.setPackage("com.instagram.android");
                        share.putExtra(Intent.EXTRA_STREAM, contentUri);
                        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivityForResult(share, 11);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ShareDPActivity.this, "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The general share sets no package, so Android shows a chooser of all matching
                // apps; the app name goes in as the subject, and any other exception is only
                // logged.
                findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(imagePath);
                        Uri contentUri = FileProvider.getUriForFile(ShareDPActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        share.putExtra(Intent.EXTRA_STREAM, contentUri);
                        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivityForResult(Intent.createChooser(share, "Share Via"), 11);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ShareDPActivity.this, "Failed to Share", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The whole body is inside the try, so a FileProvider failure here is logged
                // rather than thrown.
                findViewById(R.id.imgSetWall).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            File file = new File(imagePath);
                            Uri contentUri = FileProvider.getUriForFile(ShareDPActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                            Intent share = new Intent(Intent.ACTION_ATTACH_DATA);
                            share.setType("image/*");
                            share.setDataAndType(contentUri, "image/*");
                            share.putExtra(Intent.EXTRA_STREAM, contentUri);
                            share.putExtra("mimeType", "image/*");
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Read and write are both granted so the app picked in the chooser can
                            // use the file.
                            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            try {
                                startActivityForResult(Intent.createChooser(share, "Set As"), 11);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(ShareDPActivity.this, "Failed to set profile photo.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });

                findViewById(R.id.imgDel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog cannot be cancelled by tapping outside it, so the user must
                        // choose a button: the one labelled action_cancel only dismisses, while
                        // the one labelled action_ok deletes.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShareDPActivity.this);
                        alertDialog.setTitle(getResources().getString(R.string.title_confirm));
                        alertDialog.setMessage(getResources().getString(R.string.msg_sure_delete));
                        alertDialog.setPositiveButton(getResources().getString(R.string.action_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.setNegativeButton(getResources().getString(R.string.action_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            File file = new File(imagePath);
                                            // A failed delete shows the error and keeps the
                                            // screen. The scan below lets the media index drop
                                            // the entry for this path.
                                            if (!file.delete()) {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            // The dialog is dismissed before finish() so its
                                            // window is not left attached to a finished activity.
                                            dialog.dismiss();

                                            MediaScannerConnection.scanFile(ShareDPActivity.this, new String[]{new File(imagePath).toString()}, null,
                                                    new MediaScannerConnection.OnScanCompletedListener() {
                                                        public void onScanCompleted(String path, Uri uri) {
                                                        }
                                                    });

                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_delete), Toast.LENGTH_SHORT).show();
                                            // The screen closes after a successful delete because
                                            // every action on it depends on the file.
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                });

                // A banner is only requested when the network is up and remote settings are
                // loaded, since loadBanner reads the enable and active flags from Global.settings.
                if (adHelper.isConnected()) {
                    if (Global.settings != null)
                        loadBanner(llAds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the superclass, so the results of the share and Set As actions are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ion loads the file into the image view asynchronously, showing the placeholder while it
     * loads and the error drawable if loading fails; when the file does not exist the view is left
     * unchanged.
     */
    private void loadImage() {
        try {
            File imgFile = new File(imagePath);
            if (imgFile.exists()) {

                ImageView myImage = (ImageView) findViewById(R.id.imgImage);
                Ion.with(myImage).placeholder(R.drawable.icon_preview).error(R.drawable.icon_error).load(imgFile.getAbsolutePath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            // Runs after super has finished the activity, so the fade replaces the default exit
            // animation.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Null checks are needed because a banner view only exists once its network has been
        // chosen by loadBanner.
        if (this.admobView != null) {
            this.admobView.pause();
        }
        if (startAppAd != null) {
            startAppAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (this.admobView != null) {
            this.admobView.resume();
        }
        if (startAppAd != null) {
            this.startAppAd.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Ad views are destroyed here to release their resources when the screen goes away.
        if (this.admobView != null) {
            this.admobView.destroy();
        }
        if (this.facebookAdView != null) {
            this.facebookAdView.destroy();
            this.facebookAdView = null;
        }
        super.onDestroy();
    }

    /**
     * Clears the strip and destroys any previous AdView first, so only one banner lives in the
     * layout; it relies on admobBannerId having been set by loadBanner.
     */
    public void loadAdMobBanner(final LinearLayout layout) {
        layout.removeAllViews();
        if (admobView != null) {
            admobView.destroy();
        }

        admobView = new AdView(this);
        admobView.setAdSize(AdSize.SMART_BANNER);
        admobView.setAdUnitId(admobBannerId);
        layout.addView(admobView);

        AdRequest adRequest = null;
        // When Global.nonPersonalizedAds is set, the extras bundle from Global is attached for
        // AdMobAdapter; both variants add the test device id from resources.
        if (Global.nonPersonalizedAds)
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        else
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();

        admobView.loadAd(adRequest);

        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // By the time this runs, loadBanner has already advanced bannerNetwork, so the
                // next enabled network is tried; if AdMob is the only one enabled, the counter
                // stays at 1 and AdMob is asked again.
                loadBanner(layout);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Uses the same clear-and-destroy step as the AdMob loader; tablets get the 90-pixel-high size
     * and other devices the 50-pixel-high one, based on Global.isTablet set at startup.
     */
    public void loadFacebookBanner(final LinearLayout layout) {
        layout.removeAllViews();
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }

        if (Global.isTablet) {
            facebookAdView = new com.facebook.ads.AdView(ShareDPActivity.this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            facebookAdView = new com.facebook.ads.AdView(ShareDPActivity.this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        layout.addView(facebookAdView);
        facebookAdView.loadAd();

        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // Falls through to the next network the same way as the AdMob failure callback.
                loadBanner(layout);
            }
        });
    }

    /**
     * Checks connectivity again because failure callbacks can call this path later; StartApp needs
     * no unit id lookup, and the banner spans the full width of the strip.
     */
    public void loadStartAppBanner(final LinearLayout layout) {
        try {
            if (adHelper.isConnected()) {
                layout.removeAllViews();
                startAppBanner = new Banner(this, new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        // Falls through to the next network the same way as the other failure
                        // callbacks.
                        loadBanner(layout);
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });
                startAppBanner.setAdTag(adTag);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(startAppBanner, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows a banner from the current network, then moves the rotation on to the next enabled one
    public void loadBanner(final LinearLayout layout) {
        try {
            if (adHelper.isConnected()) {
                // Each branch requires the counter to match and that network to be both enabled
                // and active; if the counter points at a network that is switched off, no branch
                // runs and the counter is not moved, so nothing loads.
                if (Global.getInstance().bannerNetwork == 1 && Global.settings.isAdmobEnabled() && Global.settings.isAdmobActive()) {
                    // The lookup key is the resource string plus "ShareDPActivity"; a missing
                    // config or an empty id skips the load, but the counter below still advances.
                    AdUnitConfig unitConfig = Global.dataStore.getAdUnit(getResources().getString(R.string.admob_banner) + adTag);
                    if (unitConfig != null) {
                        if (!unitConfig.getUnitId().equalsIgnoreCase("")) {
                            admobBannerId = unitConfig.getUnitId();
                            admobBannerId = admobBannerId.trim();
                            loadAdMobBanner(layout);
                        }
                    }
                    // After network 1 the counter becomes 2 if Facebook is available, otherwise 3
                    // if StartApp is available, since the second line only acts while the value is
                    // still 1, and otherwise it stays 1; e.g. with AdMob and StartApp on and
                    // Facebook off, 1 becomes 3.
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 1 && Global.settings.isFacebookEnabled() && Global.settings.isFacebookActive() ? 2 : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 1 && Global.settings.isStartAppEnabled() && Global.settings.isStartAppActive() ? 3 : Global.getInstance().bannerNetwork;
                } else if (Global.getInstance().bannerNetwork == 2 && Global.settings.isFacebookEnabled() && Global.settings.isFacebookActive()) {
                    AdUnitConfig unitConfig = Global.dataStore.getAdUnit(getResources().getString(R.string.fb_banner) + adTag);
                    if (unitConfig != null) {
                        if (!unitConfig.getUnitId().equalsIgnoreCase("")) {
                            facebookBannerId = unitConfig.getUnitId();
                            facebookBannerId = facebookBannerId.trim();
                            loadFacebookBanner(layout);
                        }
                    }
                    // After network 2 the counter becomes 3 if StartApp is available, otherwise 1
                    // if AdMob is available, and otherwise it stays 2.
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 2 && Global.settings.isStartAppEnabled() && Global.settings.isStartAppActive() ? 3 : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 2 && Global.settings.isAdmobEnabled() && Global.settings.isAdmobActive() ? 1 : Global.getInstance().bannerNetwork;
                } else if (Global.getInstance().bannerNetwork == 3 && Global.settings.isStartAppEnabled() && Global.settings.isStartAppActive()) {
                    loadStartAppBanner(layout);
                    // After network 3 the counter becomes 1 if AdMob is available, otherwise 2 if
                    // Facebook is available, and otherwise it stays 3; because the counter lives
                    // in the Global instance, the rotation carries over between instances of this
                    // activity.
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 3 && Global.settings.isAdmobEnabled() && Global.settings.isAdmobActive() ? 1 : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 3 && Global.settings.isFacebookEnabled() && Global.settings.isFacebookActive() ? 2 : Global.getInstance().bannerNetwork;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
