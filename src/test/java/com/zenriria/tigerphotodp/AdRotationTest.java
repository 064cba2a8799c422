/*
 * Checks how banners and interstitials are chosen across networks: each test loads a settings
 * object through TestSupport, opens real activities under Robolectric and reads what the ad views
 * show. TestSupport.reset runs before each test. banner waits until the llAds container holds
 * exactly one non-empty TextView and returns its text, which names the network and unit. The pager
 * tests delete a photo in ShareDPfromPagerActivity and check whether the screen waits for an
 * interstitial before finishing.
 */
package com.zenriria.tigerphotodp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Banners and interstitials take turns across AdMob, Facebook and StartApp. */
@RunWith(RobolectricTestRunner.class)
public class AdRotationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Wraps the network keys and a comma-separated list of unit objects into one settings object,
     * loaded with the temporary folder as root.
     */
    void settings(String networks, String units) throws Exception {
        TestSupport.loadSettings(tmp.getRoot(), "{" + networks + ",\"ad_units\":[" + units + "]}");
    }

    static String banner(Activity activity) throws Exception {
        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.llAds);
        // Polled with waitFor because the banner text may appear after setup returns.
        TestSupport.waitFor(() -> ads.getChildCount() == 1 && ((TextView) ads.getChildAt(0)).length() > 0);
        return ((TextView) ads.getChildAt(0)).getText().toString();
    }

    static String mainMenuBanner() throws Exception {
        return banner(Robolectric.buildActivity(MainMenuActivity.class).setup().get());
    }

    static String shareBanner() throws Exception {
        return banner(Robolectric.buildActivity(ShareDPActivity.class, new Intent().putExtra("ImagePath", "DP.png")).setup().get());
    }

    @Test
    public void bannerTurnPassesToNextNetwork() throws Exception {
        // Only two units exist, AdMob for the main menu and Facebook for the share screen; the
        // turns go AdMob, Facebook, AdMob, so each screen gets the network whose turn it is.
        settings("\"admob_enabled\":true,\"admob_banner\":true,\"facebook_enabled\":true,\"facebook_banner\":true",
                "{\"name\":\"admob_banner_MainMenuActivity\",\"unit_id\":\"A1\"},{\"name\":\"fb_banner_ShareDPActivity\",\"unit_id\":\"F2\"}");
        assertEquals("AdMob A1", mainMenuBanner());
        assertEquals("Facebook F2", shareBanner());
        assertEquals("AdMob A1", mainMenuBanner());
    }

    @Test
    public void blankAdmobUnitFailsOverToFacebook() throws Exception {
        // The AdMob unit id is a single space, which counts as no unit, so the main menu falls
        // over to the Facebook unit.
        settings("\"admob_enabled\":true,\"admob_banner\":true,\"facebook_enabled\":true,\"facebook_banner\":true",
                "{\"name\":\"admob_banner_MainMenuActivity\",\"unit_id\":\" \"},{\"name\":\"fb_banner_MainMenuActivity\",\"unit_id\":\"F1\"}");
        assertEquals("Facebook F1", mainMenuBanner());
    }

    @Test
    public void withFacebookOffStartAppFollowsNonPersonalizedAdmob() throws Exception {
        Global.nonPersonalizedAds = true;
        // Facebook has enabled false while its banner flag is true, so the turn after AdMob skips
        // to StartApp; the AdMob text also carries the non-personalized mark set above.
        settings("\"admob_enabled\":true,\"admob_banner\":true,\"facebook_enabled\":false,\"facebook_banner\":true,"
                + "\"startapp_enabled\":true,\"startapp_banner\":true", "{\"name\":\"admob_banner_MainMenuActivity\",\"unit_id\":\"A1\"}");
        assertEquals("AdMob A1 (non-personalized)", mainMenuBanner());
        assertEquals("StartApp ShareDPActivity", shareBanner());
    }

    ShareDPfromPagerActivity deleteInPager() throws Exception {
        File photo = tmp.newFile("DP.png");
        // The pager reads the shared photoPaths list, so the temp file is added there and opened
        // at position 0.
        MainMenuActivity.photoPaths.add(photo.getPath());
        ShareDPfromPagerActivity pager = Robolectric.buildActivity(ShareDPfromPagerActivity.class, new Intent().putExtra("pos", 0)).setup().get();
        TestSupport.waitFor(() -> true);
        pager.findViewById(R.id.imgDel).performClick();
        // Confirms the delete dialog; the file must be gone before the interstitial checks start.
        ShareTest.confirmDelete();
        assertFalse(photo.exists());
        return pager;
    }

    @Test
    public void pagerClosesAfterInterstitial() throws Exception {
        settings("\"admob_enabled\":true,\"admob_interstitial\":true", "{\"name\":\"admob_inter_ShareDPfromPagerActivity\",\"unit_id\":\"I1\"}");
        ShareDPfromPagerActivity pager = deleteInPager();
        // With an AdMob interstitial unit named for the pager, the delete leads to a dialog whose
        // message starts with that unit.
        TestSupport.waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("AdMob interstitial I1"));
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        // The pager stays open while the ad shows and finishes only once the ad is dismissed.
        assertFalse(pager.isFinishing());

        ad.dismiss();
        TestSupport.waitFor(pager::isFinishing);
    }

    @Test
    public void pagerWithoutInterstitialUnitClosesAtOnce() throws Exception {
        // An empty unit list leaves no interstitial, so the pager is already finishing right after
        // the delete.
        settings("\"admob_enabled\":true,\"admob_interstitial\":true", "");
        assertTrue(deleteInPager().isFinishing());
    }
}
