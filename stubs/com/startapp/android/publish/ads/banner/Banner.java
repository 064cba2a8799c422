// Stand-in for the StartApp SDK, which is not served: only the members the app calls.
// A banner that needs no unit id: it loads once it is made and shows its tag.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context, final BannerListener listener) {
        super(context);
        setBackgroundColor(Color.rgb(165, 214, 167));
        setTextColor(Color.BLACK);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onReceiveAd(Banner.this);
            }
        });
    }

    public void setAdTag(String adTag) {
        setText("StartApp " + adTag);
    }
}
