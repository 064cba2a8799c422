/*
 * Builds the DP editor: the photo named by extra "pic" is decoded at a reduced size and added as
 * the bottom child of dpFrame, the frame tapped in the grid is shown in frameView above it, and
 * the save button renders dpFrame as it looks on screen into a PNG. saveDP reads dpFrame, so it
 * needs onCreate to have run and the layout to have a size. After a save the share screen opens
 * with the file name and this screen closes; a failed save shows the error toast and keeps the
 * editor open.
 */
package com.zenriria.tigerphotodp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenriria.tigerphotodp.util.GalleryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Makes a DP: the photo of extra "pic", moved, zoomed and turned by touch, under a downloaded
 * frame, saved as one picture into the app folder.
 */
public class DPActivity extends Activity {

    FrameLayout dpFrame;
    ImageView frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 440 by 440 is the size asked of decodeSampledBitmap; decoding comes before
        // setContentView, so an unreadable file closes the screen without inflating the layout.
        Bitmap photo = ImagePagerAdapter.decodeSampledBitmap(getIntent().getStringExtra("pic"), 440, 440);
        // A null bitmap means the file could not be decoded; DPTest feeds a text file here and
        // expects this toast and a finishing activity.
        if (photo == null) {
            Toast.makeText(this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            finish();
            // finish does not end onCreate, so the return keeps the rest of the setup from running
            // without a photo.
            return;
        }
        setContentView(R.layout.activity_dp);
        dpFrame = (FrameLayout) findViewById(R.id.dpFrame);
        frameView = (ImageView) findViewById(R.id.imgFrame);
        // Under the frame
        dpFrame.addView(new ImageTransformView(this, photo), 0);

        // The frames downloaded on the start screen
        Global.galleryItems.clear();
        // Every entry of the frames folder becomes a grid item, in the order listFiles returns
        // them, which is not sorted.
        File[] files = new File(MainMenuActivity.photoDirPath).listFiles();
        // listFiles gives null when the folder does not exist or cannot be read, and the grid then
        // stays empty.
        if (files != null) {
            for (File file : files)
                Global.galleryItems.add(new GalleryItem(file.getAbsolutePath()));
        }
        final FrameGridAdapter adapter = new FrameGridAdapter(this);
        GridView grid = (GridView) findViewById(R.id.gridFrames);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                frameView.setImageBitmap(BitmapFactory.decodeFile(adapter.getFrame(position).getImageUrl()));
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDP();
            }
        });
    }

    private void saveDP() {
        try {
            // Sized to dpFrame's laid-out size, so the saved picture has the pixels seen on
            // screen; a zero size before layout makes createBitmap throw, which lands in the
            // catch.
            Bitmap dp = Bitmap.createBitmap(dpFrame.getWidth(), dpFrame.getHeight(), Bitmap.Config.ARGB_8888);
            // draw renders the children in order, the photo view first and the frame over it, so
            // the save keeps the current move, zoom and turn.
            dpFrame.draw(new Canvas(dp));

            File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
            // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
            // below throws and the catch shows the error.
            appFolder.mkdirs();
            // Named by time, so the main menu lists the newest first.
            String name = "DP_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
            File file = new File(appFolder, name);
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            dp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            // Adds the file to the media index so galleries see it; no callback is given, so
            // nothing waits for the scan.
            MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, null);

            Intent intent = new Intent(this, ShareDPActivity.class);
            // Only the file name is passed, not the path; DPTest finds the file by joining it to
            // the app folder.
            intent.putExtra("ImagePath", name);
            startActivity(intent);
            // Closing here means going back from the share screen does not return to the editor.
            finish();
        } catch (Exception e) {
            // Any exception, from bitmap creation, file I/O or the intent, keeps the user on this
            // screen with the error toast.
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        }
    }
}
