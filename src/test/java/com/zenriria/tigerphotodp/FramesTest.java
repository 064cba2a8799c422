/*
 * Tests the get frames button of StartWithPolicyActivity against a local HTTP server:
 * TestSupport.serve exposes a folder laid out like the stubs/server tree, and tearDown stops it
 * after each test. getFrames clears the toast record, clicks the button and waits for a given
 * toast, which is how each outcome is observed. The cases are a first and a second download, a
 * frame the server fails to send, an empty list, no network, and a frame name that leads out of
 * the save folder.
 */
package com.zenriria.tigerphotodp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Get new frames from the server into the frames folder. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AppServer server;
    StartWithPolicyActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(StartWithPolicyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    void getFrames(String toast) throws Exception {
        // Cleared first so a toast from an earlier click cannot satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_get_frames).performClick();
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadsNewFramesOnce() throws Exception {
        server = TestSupport.serve(new File("stubs/server"));
        // Both stub frames arrive byte for byte, and the button stays visible after new frames.
        getFrames("2 New Frames Downloaded.");
        for (String name : new String[] { "frame_blue.png", "frame_gold.png" })
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/frames", name).toPath()),
                    Files.readAllBytes(new File(activity.saveFolderPath, name).toPath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_get_frames).getVisibility());

        // A second run finds every frame already saved, so nothing downloads and the button is
        // hidden.
        getFrames("New frames not found , Stay tuned with us to get new frames in future");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_get_frames).getVisibility());
    }

    @Test
    public void failedFrameLeavesNoFileAndIsFetchedLater() throws Exception {
        File frames = tmp.newFolder("frames");
        File blue = new File("stubs/server/frames/frame_blue.png");
        Files.copy(blue.toPath(), new File(frames, "frame_blue.png").toPath());
        File late = new File(frames, "a_late.png");
        late.mkdir(); // listed, but the server cannot send it
        // The served root is the temp folder, whose frames folder holds one good frame and the
        // directory that cannot be sent.
        server = TestSupport.serve(tmp.getRoot());
        getFrames("1 New Frames Downloaded.");
        // Only the good frame counts, and no partial file of the failed one is left to pass as
        // already saved.
        assertFalse(new File(activity.saveFolderPath, "a_late.png").exists());
        assertTrue(new File(activity.saveFolderPath, "frame_blue.png").isFile());

        late.delete();
        // Once the file is real, the next run fetches just that frame, with matching bytes.
        Files.copy(blue.toPath(), late.toPath());
        getFrames("1 New Frames Downloaded.");
        assertArrayEquals(Files.readAllBytes(blue.toPath()), Files.readAllBytes(new File(activity.saveFolderPath, "a_late.png").toPath()));
    }

    @Test
    public void noFramesShowsServerMessage() throws Exception {
        tmp.newFolder("frames");
        server = TestSupport.serve(tmp.getRoot());
        // With an empty frames folder the toast is the server's own message, and the button hides.
        getFrames("No frames yet, stay tuned.");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_get_frames).getVisibility());
    }

    @Test
    public void offlineSaysNoInternet() throws Exception {
        server = TestSupport.serve(new File("stubs/server"));
        // TestSupport.offline makes the connection check fail, so the toast is the no_internet
        // string.
        TestSupport.offline();
        getFrames(activity.getString(R.string.no_internet));
        // The sleep and wait give any background work time to run; the save folder must still not
        // exist afterwards.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertFalse(new File(activity.saveFolderPath).exists());
    }

    @Test
    public void frameNameOutsideTheFolderIsNotWritten() throws Exception {
        // A bare HttpServer on a free port answers every path with one fixed frame list whose
        // frame_name starts with ../.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] list = "{\"success\":1,\"frames\":[{\"frame_id\":\"1\",\"frame_name\":\"../evil.png\",\"frame_path\":\"ZXZpbC5wbmc=\"}]}".getBytes();
        http.createContext("/", e -> {
            e.sendResponseHeaders(200, list.length);
            OutputStream out = e.getResponseBody();
            out.write(list);
            out.close();
        });
        http.start();
        try {
            // Only framesUrl is pointed at this server, so the frame list comes from it.
            Global.framesUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            // The frame is not counted as new, and no file of that name appears beside the save
            // folder.
            getFrames("New frames not found , Stay tuned with us to get new frames in future");
            assertFalse(new File(new File(activity.saveFolderPath).getParentFile(), "evil.png").exists());
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            http.stop(0);
        }
    }
}
