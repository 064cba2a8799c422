package com.zenriria.tigerphotodp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import common.DataStore;
import org.robolectric.RuntimeEnvironment;
import server.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test helpers: the app's server stand-in, waiting on the main looper, screenshots. */
class TestSupport {

    /** Clears the static state that outlives one test in Robolectric's sandbox. */
    static void reset() throws Exception {
        // FileProvider caches its roots, which hold each test's own storage folder.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Global.settings = null;
        Global.dataStore = new DataStore();
        Global.nonPersonalizedAds = false;
        Global.isTablet = false;
        Global.galleryItems.clear();
        MainMenuActivity.photoPaths.clear();
    }

    /** Starts the stand-in server on a free port over folder and points the app at it. */
    static AppServer serve(File folder) throws IOException {
        AppServer server = new AppServer(folder, 0);
        Global.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        Global.framesUrl = Global.baseUrl + "frames_list";
        return server;
    }

    /** Serves json as the settings from folder and loads them as the start screen does. */
    static void loadSettings(File folder, String json) throws Exception {
        Files.write(new File(folder, "settings.json").toPath(), json.getBytes("UTF-8"));
        AppServer server = serve(folder);
        try {
            Global.settings = Global.dataStore.loadSettings();
        } finally {
            server.stop();
        }
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The folder of saved DPs. */
    static File appFolder() {
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.mkdirs();
        return folder;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Saves what the activity shows as target/screens/NAME.png (needs NATIVE graphics). */
    static void screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
