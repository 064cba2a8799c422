/*
 * Checks the loading screen against the local server over stubs/server. The screen must load the
 * settings and ad units into Global, start the ad SDKs and go on to the main menu, even when
 * offline. start builds StartProcessOnDataActivity and waits up to ten seconds for the next
 * activity it starts. The last test calls AdsManager.applyAdConfig directly to check how the
 * network flags fill the ad slots.
 */
package com.zenriria.tigerphotodp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zenriria.tigerphotodp.util.AdConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

import java.io.File;

/** Start loads the settings and ad units, starts the ad SDKs, opens the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    AppServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.serve(new File("stubs/server"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Intent start() throws Exception {
        final StartProcessOnDataActivity process = Robolectric.buildActivity(StartProcessOnDataActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(process).peekNextStartedActivity() != null);
        return shadowOf(process).getNextStartedActivity();
    }

    @Test
    public void startLoadsSettingsAndOpensMainMenu() throws Exception {
        // This is set before start, so the consent choice is already in place when the ad SDKs are
        // started.
        Global.nonPersonalizedAds = true;
        assertEquals(MainMenuActivity.class.getName(), start().getComponent().getClassName());

        assertTrue(Global.settings.isAdmobEnabled());
        assertEquals("https://play.google.com/store/apps/details?id=com.zenriria.tigerphotodp", Global.settings.getStoreUrl());
        assertEquals("ca-app-pub-0000000000000000/1000000001", Global.dataStore.getAdUnit("admob_banner_MainMenuActivity").getUnitId());
        // A unit name that is not in the loaded data gives null, not an exception.
        assertNull(Global.dataStore.getAdUnit("no_such_unit"));
        // AdsManager started StartApp with the consent choice.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("startapp", Context.MODE_PRIVATE).getBoolean("pas", true));
        // The served settings enable AdMob, so AdMob takes the admob slot, which is level 1.
        assertEquals(1, Global.getInstance().adsManager.admobLevel);
    }

    @Test
    public void offlineOpensMainMenuWithoutSettings() throws Exception {
        // With no active network the screen must still open the menu, and it must leave
        // Global.settings null.
        TestSupport.offline();
        assertEquals(MainMenuActivity.class.getName(), start().getComponent().getClassName());
        assertNull(Global.settings);
    }

    @Test
    public void firstMatchingNetworkKeepsTheSlot() throws Exception {
        AdsManager manager = new AdsManager(RuntimeEnvironment.getApplication());
        // AdMob is disabled, so its admob_for_admob_level flag is ignored. Facebook is the next
        // network that asks for the admob slot, so admobLevel becomes 2. StartApp asks for the
        // same slot too late, but it gets the other slot as 3. No network asks for the facebook
        // slot, so that level stays 0.
        manager.applyAdConfig(new AdConfig(new JSONObject("{\"admob_enabled\":false,\"facebook_enabled\":true,\"startapp_enabled\":true,"
                + "\"admob_for_admob_level\":true,\"facebook_for_admob_level\":true,\"startapp_for_admob_level\":true,\"startapp_for_other_level\":true}")));
        assertEquals(2, manager.admobLevel);
        assertEquals(3, manager.otherLevel);
        assertEquals(0, manager.facebookLevel);

        // A later config that enables AdMob does not take the admob slot back from Facebook, and a
        // null config changes none of the levels.
        manager.applyAdConfig(new AdConfig(new JSONObject("{\"admob_enabled\":true,\"admob_for_admob_level\":true}")));
        assertEquals(2, manager.admobLevel);
        manager.applyAdConfig(null);
        assertEquals(2, manager.admobLevel);
        assertEquals(3, manager.otherLevel);
    }
}
