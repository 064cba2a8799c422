package com.zenriria.tigerphotodp;

import android.app.Application;
import android.os.Bundle;

import com.zenriria.tigerphotodp.util.AdConfig;
import com.zenriria.tigerphotodp.util.GalleryItem;

import common.DataStore;

import java.util.ArrayList;
import java.util.Base64;

/**
 * The application: shared state of all screens, and the AdsManager that starts the ad SDKs.
 */
public class Global extends Application {

    private static Global instance;

    public static AdConfig settings;
    public static DataStore dataStore = new DataStore();
    public static boolean isTablet;
    public static boolean nonPersonalizedAds;
    public static ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();

    // The app's server; point these at another server before the screens use them.
    public static String baseUrl = "http://127.0.0.1:8080/";
    public static String framesPath = "frames/";
    public static String framesUrl = baseUrl + "frames_list";
    public static Base64.Decoder pathDecoder = Base64.getDecoder();

    // Ad networks whose turn it is: 1 AdMob, 2 Facebook, 3 StartApp.
    public int bannerNetwork = 1, interstitialNetwork = 1;
    AdsManager adsManager;

    public static Global getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        adsManager = new AdsManager(this);
    }

    public void applySettings(AdConfig config) {
        adsManager.applyAdConfig(config);
    }

    // Asks AdMob for non-personalized ads.
    public static Bundle getAdmobExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
