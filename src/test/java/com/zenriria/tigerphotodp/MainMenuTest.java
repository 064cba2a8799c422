/*
 * Checks the main menu under Robolectric: how it lists saved DPs from the app folder, how it
 * handles camera and gallery results, and how back asks before quitting. Each test starts from
 * TestSupport.reset. open waits until the menu's scan task has finished, so photoPaths and the
 * grid are filled before anything is asserted. The camera, gallery and quit screens never run
 * here; their results are passed straight to onActivityResult or receiveResult.
 */
package com.zenriria.tigerphotodp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The saved DPs grid, camera, gallery and quit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    MainMenuActivity open() throws Exception {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Waiting for FINISHED rather than for a non-empty list means the empty-folder test also
        // gets past open.
        TestSupport.waitFor(() -> activity.scanTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return activity;
    }

    @Test
    public void listsSavedDPsNewestFirstAndOpensTapped() throws Exception {
        File folder = TestSupport.appFolder();
        // The files are created in the order January, March, February, so the expected order
        // March, February, January shows the list is sorted newest first by the timestamp in the
        // name, not kept in creation order.
        for (String name : new String[] { "DP_20260101_100000.png", "DP_20260301_100000.png", "DP_20260201_100000.png" })
            new File(folder, name).createNewFile();
        MainMenuActivity activity = open();

        assertEquals(Arrays.asList(new File(folder, "DP_20260301_100000.png").getPath(), new File(folder, "DP_20260201_100000.png").getPath(),
                new File(folder, "DP_20260101_100000.png").getPath()), MainMenuActivity.photoPaths);
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoPhoto).getVisibility());
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping position 1 must pass that entry's path as IMG_PATH and the position itself as
        // pos to the pager screen.
        grid.performItemClick(null, 1, 1);
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDPfromPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(MainMenuActivity.photoPaths.get(1), pager.getStringExtra("IMG_PATH"));
        assertEquals(1, pager.getIntExtra("pos", -1));
    }

    @Test
    public void emptyFolderSaysNoPhoto() throws Exception {
        assertEquals(View.VISIBLE, open().findViewById(R.id.txtNoPhoto).getVisibility());
    }

    @Test
    public void cameraThumbnailIsSavedAndOpened() throws Exception {
        MainMenuActivity activity = open();
        Bitmap thumbnail = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        // Request code 1 is the camera result. The thumbnail in the data extra must be written as
        // a file in the public DCIM folder, and that file's path handed to DPActivity as pic.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));

        Intent dp = shadowOf(activity).getNextStartedActivity();
        assertEquals(DPActivity.class.getName(), dp.getComponent().getClassName());
        File pic = new File(dp.getStringExtra("pic"));
        assertTrue(pic.isFile());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), pic.getParentFile());
    }

    @Test
    public void galleryPickOpensItsPath() throws Exception {
        MainMenuActivity activity = open();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        // The expected path is read back from the same content resolver the menu uses, so it is
        // whatever DATA value that row holds.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = activity.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        row.moveToFirst();
        // Request code 2 is the gallery result; its data URI must be resolved to the row's DATA
        // path.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));

        Intent dp = shadowOf(activity).getNextStartedActivity();
        assertEquals(DPActivity.class.getName(), dp.getComponent().getClassName());
        assertEquals(row.getString(0), dp.getStringExtra("pic"));
    }

    /**
     * Back must open QuitAppActivity instead of finishing. The quit screen's result code and
     * intent are passed back to the menu by hand, and the menu must finish only for the quitting
     * button.
     */
    void backThen(int button, boolean quits) throws Exception {
        MainMenuActivity activity = open();
        activity.onBackPressed();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        QuitAppActivity quit = Robolectric.buildActivity(QuitAppActivity.class, ask).setup().get();
        quit.findViewById(button).performClick();
        assertTrue(quit.isFinishing());
        shadowOf(activity).receiveResult(ask, shadowOf(quit).getResultCode(), shadowOf(quit).getResultIntent());
        assertEquals(quits, activity.isFinishing());
    }

    @Test
    public void backThenYesQuitsAndNoStays() throws Exception {
        backThen(R.id.btnYes, true);
        // Each call to open builds a fresh menu, so the first run's finished activity does not
        // affect the second run.
        backThen(R.id.btnNo, false);
    }
}
