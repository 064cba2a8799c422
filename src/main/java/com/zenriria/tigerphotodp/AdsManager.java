/*
 * Reads an ad configuration, assigns an ad network code to each of four slots (AdMob, Facebook,
 * StartApp and other), and starts the SDK of each enabled network. applyAdConfig drives the flow:
 * it stores the config, fills slots still at 0 from the AdMob rules, then the Facebook rules, then
 * the StartApp rules, and finally calls the init methods. Slot levels live in fields that no code
 * here resets, so a second call can only fill slots that are still at 0. StartApp setup reads
 * Global.nonPersonalizedAds, which the policy activity sets from the user's consent choice.
 */
package com.zenriria.tigerphotodp;

import android.content.Context;

import com.zenriria.tigerphotodp.util.AdConfig;
import common.ConnectionHelper;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class AdsManager{

    //SDK related variables
    public AdConfig adConfig;
    /**
     * 0 means no network has been assigned to the slot yet; any other value survives later
     * applyAdConfig calls.
     */
    int admobLevel = 0, facebookLevel = 0, startAppLevel = 0, otherLevel = 0;

    ConnectionHelper connectionChecker = null;
    Context context;

    public AdsManager(Context context) {
        this.context = context;
        this.connectionChecker = new ConnectionHelper(context);
    }

    public void applyAdConfig(AdConfig config){

        adConfig = config;

        // A null config is still stored, and the method returns before any level or SDK is
        // touched.
        if(adConfig==null)
        {
            return;
        }

        // Each level keeps the first matching value:
        // 1 = AdMob enabled, 2 = Facebook enabled, 3 = StartApp enabled

        if(admobLevel==0 && adConfig.isAdmobForAdmobLevel() && adConfig.isAdmobEnabled())
            admobLevel = 1;
        // For example, if this slot has isAdmobForFacebookLevel set and AdMob is enabled,
        // facebookLevel becomes 1, and the Facebook rule below then sees a nonzero value and
        // leaves it.
        if(facebookLevel==0 && adConfig.isAdmobForFacebookLevel() && adConfig.isAdmobEnabled())
            facebookLevel = 1;
        if(otherLevel==0 && adConfig.isAdmobForOtherLevel() && adConfig.isAdmobEnabled())
            otherLevel = 1;
        if(startAppLevel==0 && adConfig.isAdmobForStartAppLevel() && adConfig.isAdmobEnabled())
            startAppLevel = 1;

        // Facebook rules run only after every AdMob rule, so they can fill only the slots AdMob
        // left at 0.
        if(admobLevel==0 && adConfig.isFacebookForAdmobLevel() && adConfig.isFacebookEnabled())
            admobLevel = 2;
        if(facebookLevel==0 && adConfig.isFacebookForFacebookLevel()&& adConfig.isFacebookEnabled())
            facebookLevel = 2;
        if(otherLevel==0 && adConfig.isFacebookForOtherLevel() && adConfig.isFacebookEnabled())
            otherLevel = 2;
        if(startAppLevel==0 && adConfig.isFacebookForStartAppLevel()&& adConfig.isFacebookEnabled())
            startAppLevel = 2;

        // StartApp rules come last and fill only the slots that neither earlier group claimed.
        if(admobLevel==0 && adConfig.isStartAppForAdmobLevel() && adConfig.isStartAppEnabled())
            admobLevel = 3;
        if(facebookLevel==0 && adConfig.isStartAppForFacebookLevel() && adConfig.isStartAppEnabled())
            facebookLevel = 3;
        if(otherLevel==0 && adConfig.isStartAppForOtherLevel() && adConfig.isStartAppEnabled())
            otherLevel = 3;
        if(startAppLevel==0 && adConfig.isStartAppForStartAppLevel()&& adConfig.isStartAppEnabled())
            startAppLevel = 3;


        //Initialize SDK
        if(adConfig.isAdmobEnabled())
            initAdMob();

        // Each enabled network is initialized whether or not any slot was assigned to it.
        if(adConfig.isFacebookEnabled())
            initFacebookSDK();

        if(adConfig.isStartAppEnabled())
            initStartApp();
    }

    //initialize startapp sdk here
    private void initStartApp() {

        // The third argument passes the config's return-ads setting into the StartApp SDK; the
        // splash and auto-interstitial options are applied only after init.
        StartAppSDK.init(context, adConfig.getStartAppId(), adConfig.isReturnAdsEnabled());

        if (!adConfig.isSplashEnabled())
            StartAppAd.disableSplash();

        if (adConfig.isAutoInterstitialEnabled())
            StartAppAd.enableAutoInterstitial();
        else
            StartAppAd.disableAutoInterstitial();

        // StartApp receives consent false when the user chose non-personalized ads and true
        // otherwise, stamped with the current time.
        if(Global.nonPersonalizedAds)
            StartAppSDK.setUserConsent (context,
                    "pas",
                    System.currentTimeMillis(),
                    false);
        else
            StartAppSDK.setUserConsent (context,
                    "pas",
                    System.currentTimeMillis(),
                    true);

    }


    //initialize admob sdk here
    private void initAdMob() {

        MobileAds.initialize(context, adConfig.getAdmobAppId());

    }

    //initialize facebook sdk here
    private void initFacebookSDK() {

        com.facebook.ads.AudienceNetworkAds.initialize(context);

    }
}
