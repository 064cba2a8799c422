/*
 * Drives one full launch under Robolectric with native graphics: the policy screen's start button,
 * then the loading screen, then the main menu, saving a screenshot at each step. The local server
 * from TestSupport.serve answers the loading screen's requests and is stopped after each test.
 * Robolectric does not run a started activity by itself, so each hop reads the next started
 * intent, checks its target class and builds that activity from the intent.
 */
package com.zenriria.tigerphotodp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

import java.io.File;

/** Starts the app as its launcher does, with the stubs' server, and saves each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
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

    @Test
    public void startReachesMainMenu() throws Exception {
        StartWithPolicyActivity start = Robolectric.buildActivity(StartWithPolicyActivity.class).setup().get();
        TestSupport.screenshot(start, "1-start");

        start.findViewById(R.id.txt_start).performClick();
        Intent loading = shadowOf(start).getNextStartedActivity();
        assertEquals(StartProcessOnDataActivity.class.getName(), loading.getComponent().getClassName());
        final StartProcessOnDataActivity process = Robolectric.buildActivity(StartProcessOnDataActivity.class, loading).setup().get();
        TestSupport.screenshot(process, "2-loading");

        // The loading screen finishes asynchronously, so the main looper is drained until it has
        // asked for the next activity; waitFor fails after ten seconds.
        TestSupport.waitFor(() -> shadowOf(process).peekNextStartedActivity() != null);
        Intent menu = shadowOf(process).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get();
        // A condition that is already true still idles the main looper once, so work the menu
        // posted while starting runs before the screenshot.
        TestSupport.waitFor(() -> true);
        TestSupport.screenshot(main, "3-main-menu");
    }
}
