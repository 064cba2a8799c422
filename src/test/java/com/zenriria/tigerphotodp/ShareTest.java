/*
 * Checks the share screens under Robolectric: ShareDPActivity, opened with a bare file name, and
 * ShareDPfromPagerActivity, opened from the main menu's list. setUp puts three empty DP files in
 * the app folder. Shared files must reach other apps as content URIs of the app's FileProvider.
 * Delete must ask for confirmation before it removes the file and closes the screen.
 */
package com.zenriria.tigerphotodp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zenriria.tigerphotodp.util.AdConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Share, set as and delete, on one DP and in the pager. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The link expected at the end of the share text when no settings are loaded, since reset
     * leaves Global.settings null.
     */
    static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=com.zenriria.tigerphotodp";
    File folder;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        folder = TestSupport.appFolder();
        for (String name : new String[] { "DP_1.png", "DP_2.png", "DP_3.png" })
            new File(folder, name).createNewFile();
    }

    /**
     * Clicks a button whose intent goes through a chooser and returns the intent wrapped inside
     * it; fails if the started intent is not ACTION_CHOOSER.
     */
    static Intent shared(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void assertSharesFile(Intent share, String name) {
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.zenriria.tigerphotodp.provider", uri.getAuthority());
        // Only the last path segment is checked, so the test does not depend on how the provider
        // maps the storage folder into the URI.
        assertTrue(uri.getPath().endsWith("/" + name));
    }

    static void confirmDelete() {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button confirms the delete. The looper is drained afterwards
        // so the click's posted work has run before the file is checked.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShareDPActivity shareScreen() {
        // ImagePath holds only the file name; the screen must find the file in the app folder.
        return Robolectric.buildActivity(ShareDPActivity.class, new Intent().putExtra("ImagePath", "DP_2.png")).setup().get();
    }

    @Test
    public void shareScreenSendsToWhatsappAndDeletes() {
        ShareDPActivity activity = shareScreen();
        activity.findViewById(R.id.imgWp).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertSharesFile(share, "DP_2.png");
        // The share text ends with the default store link because no settings were loaded.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(PLAY_LINK));

        Intent setAs = shared(activity, R.id.imgSetWall);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertSharesFile(setAs, "DP_2.png");

        activity.findViewById(R.id.imgDel).performClick();
        confirmDelete();
        assertFalse(new File(folder, "DP_2.png").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareTextUsesStoreUrlAndMissingAppSaysSo() throws Exception {
        // A loaded store_url must replace the default link in the share text.
        Global.settings = new AdConfig(new JSONObject("{\"store_url\":\"https://store.example/dp\"}"));
        ShareDPActivity activity = shareScreen();
        assertTrue(shared(activity, R.id.imgShare).getStringExtra(Intent.EXTRA_TEXT).endsWith("https://store.example/dp"));

        // With checkActivities on, startActivity throws for an intent that no installed app
        // handles, so the Instagram button must catch that and show a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.imgIg).performClick();
        assertEquals("Instagram have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagerActsOnCurrentPageAndDeleteShrinksMenu() throws Exception {
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        TestSupport.waitFor(() -> MainMenuActivity.photoPaths.size() == 3);
        // The menu is paused and stopped as if the pager covered it. It is resumed after the
        // delete, and its list must drop to two entries, so the menu rescans the folder when it
        // comes back.
        menu.pause().stop();

        Intent open = new Intent().putExtra("IMG_PATH", MainMenuActivity.photoPaths.get(1)).putExtra("pos", 1);
        ShareDPfromPagerActivity pager = Robolectric.buildActivity(ShareDPfromPagerActivity.class, open).setup().get();
        assertSharesFile(shared(pager, R.id.imgShare), "DP_2.png");
        pager.findViewById(R.id.imgWp).performClick();
        Intent whatsapp = shadowOf(pager).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertSharesFile(whatsapp, "DP_2.png");

        pager.findViewById(R.id.imgDel).performClick();
        confirmDelete();
        assertFalse(new File(folder, "DP_2.png").exists());
        assertTrue(new File(folder, "DP_1.png").exists());
        assertTrue(pager.isFinishing());
        // After a delete the pager must report RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());

        menu.restart().start().resume();
        TestSupport.waitFor(() -> MainMenuActivity.photoPaths.size() == 2);
    }
}
