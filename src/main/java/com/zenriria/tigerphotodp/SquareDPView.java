/*
 * An ImageView that, whatever size its parent allows, measures itself as a square one third of the
 * screen width; e.g. a screen 1080 pixels wide gives 360 by 360.
 */
package com.zenriria.tigerphotodp;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class SquareDPView extends ImageView {
    int screenWidth;

    public SquareDPView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics); //Get ScreenWidth and ScreenHeight
            screenWidth = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the context is not an Activity, the cast fails and screenWidth stays 0, unless an
        // earlier pass set it; the view then keeps the width super measured and a third of that
        // height.
        if (screenWidth > 0)
            setMeasuredDimension(screenWidth / 3, screenWidth / 3);
        else
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() / 3);
    }
}
