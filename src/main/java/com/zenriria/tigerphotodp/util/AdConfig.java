/*
 * Wraps the settings JSON object and answers each ad question by reading one key from it. Every
 * boolean getter uses optBoolean, so a missing key, or one that is neither a boolean nor a
 * "true"/"false" string, reads as false and turns that network, banner or slot off.
 */
package com.zenriria.tigerphotodp.util;

import org.json.JSONObject;

/**
 * The remote ad settings, read from the server's settings object.
 */
public class AdConfig {

    private final JSONObject values;

    public AdConfig(JSONObject values) {
        this.values = values;
    }

    /**
     * General switch per network; AdRotationTest sets a network's enabled key together with its
     * banner or interstitial key.
     */
    public boolean isAdmobEnabled() { return values.optBoolean("admob_enabled"); }
    public boolean isFacebookEnabled() { return values.optBoolean("facebook_enabled"); }
    public boolean isStartAppEnabled() { return values.optBoolean("startapp_enabled"); }

    // Banners on
    public boolean isAdmobActive() { return values.optBoolean("admob_banner"); }
    public boolean isFacebookActive() { return values.optBoolean("facebook_banner"); }
    public boolean isStartAppActive() { return values.optBoolean("startapp_banner"); }

    /**
     * Interstitial switches, one per network, read apart from the banner switches above.
     */
    public boolean isAdmobInterstitialEnabled() { return values.optBoolean("admob_interstitial"); }
    public boolean isFacebookInterstitialEnabled() { return values.optBoolean("facebook_interstitial"); }
    public boolean isStartAppInterstitialEnabled() { return values.optBoolean("startapp_interstitial"); }
    /**
     * These three keys carry the startapp_ prefix even though the method names do not.
     */
    public boolean isAutoInterstitialEnabled() { return values.optBoolean("startapp_auto_interstitial"); }
    public boolean isSplashEnabled() { return values.optBoolean("startapp_splash"); }
    public boolean isReturnAdsEnabled() { return values.optBoolean("startapp_return_ads"); }

    /**
     * Unlike the two id getters below, a missing store_url gives null rather than an empty string,
     * so callers must check for null.
     */
    public String getStoreUrl() { return values.optString("store_url", null); }
    /**
     * A missing id comes back as an empty string.
     */
    public String getAdmobAppId() { return values.optString("admob_app_id"); }
    public String getStartAppId() { return values.optString("startapp_id"); }

    // The networks chosen for each ad slot
    public boolean isAdmobForAdmobLevel() { return values.optBoolean("admob_for_admob_level"); }
    public boolean isAdmobForFacebookLevel() { return values.optBoolean("admob_for_facebook_level"); }
    public boolean isAdmobForOtherLevel() { return values.optBoolean("admob_for_other_level"); }
    public boolean isAdmobForStartAppLevel() { return values.optBoolean("admob_for_startapp_level"); }
    public boolean isFacebookForAdmobLevel() { return values.optBoolean("facebook_for_admob_level"); }
    public boolean isFacebookForFacebookLevel() { return values.optBoolean("facebook_for_facebook_level"); }
    public boolean isFacebookForOtherLevel() { return values.optBoolean("facebook_for_other_level"); }
    public boolean isFacebookForStartAppLevel() { return values.optBoolean("facebook_for_startapp_level"); }
    public boolean isStartAppForAdmobLevel() { return values.optBoolean("startapp_for_admob_level"); }
    public boolean isStartAppForFacebookLevel() { return values.optBoolean("startapp_for_facebook_level"); }
    public boolean isStartAppForOtherLevel() { return values.optBoolean("startapp_for_other_level"); }
    public boolean isStartAppForStartAppLevel() { return values.optBoolean("startapp_for_startapp_level"); }
}
