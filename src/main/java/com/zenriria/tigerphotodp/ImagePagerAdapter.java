/*
 * Shows local image files in a ViewPager, one full-size ImageView per path, and decodes each file
 * scaled down while keeping both sides at least 440 pixels where the source allows. The path list
 * is a static field, so every instance shares the list passed to the most recent constructor.
 * instantiateItem adds a page on demand, destroyItem removes it, and the ImageView itself serves
 * as the page key.
 */
package com.zenriria.tigerphotodp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

   /**
    * Static, so constructing a second adapter replaces the list for the first one as well.
    */
   public static ArrayList<String> imagePaths;
    Activity activity;
    public ImagePagerAdapter(Activity act,ArrayList<String> paths){
        imagePaths = paths;
        activity = act;
    }
    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // creating imageview
        ImageView images = new ImageView(activity);
        // setting layout params
        images.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        images.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A failed decode yields a null bitmap, which leaves the page blank instead of throwing.
        images.setImageBitmap(decodeSampledBitmap(imagePaths.get(position),440,440));

        // add the image to the container
        ((ViewPager)container).addView(images,0);

        return images;

    }

    /**
     * Returns the file decoded with the largest power-of-two sample size that keeps both sides at
     * or above the request, or null when the file cannot be opened or read.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        try {
            // first decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds only: no pixels are decoded, just outWidth and outHeight.
            try (FileInputStream stream = new FileInputStream(imagePath)) {
                BitmapFactory.decodeStream(stream, null, options);
            }
            // calculate inSampleSize
            int inSampleSize = 1;
            // Doubles while halving once more still meets both targets; for example 4000x3000 with
            // 440x440 gives 2, then 4, then stops because 3000/4/2 = 375 is below 440, so the
            // result is 1000x750.
            while (options.outWidth / inSampleSize / 2 >= reqWidth && options.outHeight / inSampleSize / 2 >= reqHeight) {
                inSampleSize *= 2;
            }
            // decode bitmap with inSampleSize set
            BitmapFactory.Options optionsDecode= new BitmapFactory.Options();
            optionsDecode.inSampleSize = inSampleSize;
            // The file is reopened because the bounds pass already consumed the first stream.
            try (FileInputStream stream = new FileInputStream(imagePath)) {
                return BitmapFactory.decodeStream(stream, null, optionsDecode);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public Parcelable saveState() {
        // Returns null, so the pager saves no adapter state.
        return null;
    }
}
