/*
 * Exercises DPActivity and ImageTransformView with native graphics, so bitmaps are really drawn
 * and their pixels can be checked. One test builds a red photo and a frames folder holding one
 * stub frame, picks that frame, saves, and reads the PNG back through the name sent to the share
 * screen; another passes a text file as the photo. The touch test builds raw MotionEvents with
 * event, calls onTouch directly, and samples a 200x200 render with redAt after each gesture.
 */
package com.zenriria.tigerphotodp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Make a DP from a photo and a frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DPTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    DPActivity open(String pic) {
        return Robolectric.buildActivity(DPActivity.class, new Intent().putExtra("pic", pic)).setup().get();
    }

    @Test
    public void savesFramedPhotoAndOpensShare() throws Exception {
        File photo = tmp.newFile("photo.png");
        Bitmap red = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // DPActivity lists photoDirPath for its grid, so pointing it at this folder makes the
        // copied frame the only grid item.
        MainMenuActivity.photoDirPath = tmp.newFolder("frames").getPath();
        Files.copy(new File("stubs/server/frames/frame_gold.png").toPath(), new File(MainMenuActivity.photoDirPath, "frame_gold.png").toPath());

        DPActivity activity = open(photo.getPath());
        GridView grid = (GridView) activity.findViewById(R.id.gridFrames);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking position 0 puts the frame in place before saving.
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.btnSave).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDPActivity.class.getName(), share.getComponent().getClassName());
        Bitmap dp = BitmapFactory.decodeFile(new File(TestSupport.appFolder(), share.getStringExtra("ImagePath")).getPath());
        // The corner pixel has the frame's color and the center is the red photo, so the frame
        // lies over the photo and lets it show in the middle.
        assertEquals(Color.rgb(255, 193, 7), dp.getPixel(1, 1));
        assertEquals(Color.RED, dp.getPixel(dp.getWidth() / 2, dp.getHeight() / 2));
    }

    @Test
    public void undecodablePhotoShowsErrorAndCloses() throws Exception {
        File notPhoto = tmp.newFile("note.txt");
        Files.write(notPhoto.toPath(), "not a photo".getBytes());
        DPActivity activity = open(notPhoto.getPath());
        // The undecodable file gives the error toast and a finishing activity.
        assertEquals(activity.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Each coordinate pair becomes one pointer whose id is its index; for example
     * event(ACTION_MOVE, 100, 100, 140, 100) gives two pointers, at (100, 100) and (140, 100).
     */
    static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coordinates come meta state 0, button state 0, x and y precision 1, then
        // device, edge flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A 40x10 red bar drawn in a 200x200 view, centered at (100, 100) until touched. */
    static boolean redAt(ImageTransformView view, int x, int y) {
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(x, y) == Color.RED;
    }

    @Test
    public void touchMovesZoomsAndTurnsPhoto() {
        Bitmap bar = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        bar.eraseColor(Color.RED);
        ImageTransformView view = new ImageTransformView(RuntimeEnvironment.getApplication(), bar);
        // Layout gives the view its 200x200 bounds, the size redAt draws into.
        view.layout(0, 0, 200, 200);
        assertTrue(redAt(view, 100, 100));

        // One finger drags 50 px right.
        view.onTouch(view, event(MotionEvent.ACTION_DOWN, 10, 10));
        // The move delta of (50, 0) shifts the bar center from (100, 100) to (150, 100).
        view.onTouch(view, event(MotionEvent.ACTION_MOVE, 60, 10));
        view.onTouch(view, event(MotionEvent.ACTION_UP, 60, 10));
        assertTrue(redAt(view, 150, 100));
        assertFalse(redAt(view, 100, 100));

        // Two fingers spread from 20 px to 40 px apart: twice the size (80x20).
        view.onTouch(view, event(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down with index 1 in the pointer bits; since the finger count
        // changed, the tracker counts no movement on this event.
        view.onTouch(view, event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 120, 100));
        // The fingers go from 20 to 40 px apart, a factor of 2, so the bar becomes 80x20 around
        // (150, 100): y 106 lies within its height of 90 to 110, y 125 does not.
        view.onTouch(view, event(MotionEvent.ACTION_MOVE, 100, 100, 140, 100));
        assertTrue(redAt(view, 150, 106));
        assertFalse(redAt(view, 150, 125));

        // The same fingers turn a quarter turn clockwise: the bar stands upright (20x80).
        view.onTouch(view, event(MotionEvent.ACTION_MOVE, 100, 100, 100, 140));
        // The finger vector turns from (40, 0) to (0, 40), an angle of +PI/2, which with y
        // pointing down is clockwise; the upright 20x80 bar spans y 60 to 140 and x 140 to 160, so
        // y 125 is red and x 180 is not.
        assertTrue(redAt(view, 150, 125));
        assertFalse(redAt(view, 180, 100));
    }
}
