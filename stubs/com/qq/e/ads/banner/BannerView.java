// Stand-in for GDT's (Tencent ads) banner, not the ad service: once loaded it shows a plain
// green 320x50 dp placeholder, and the load answers on the main looper.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth((int) (320 * density));
                setMinimumHeight((int) (50 * density));
                setBackgroundColor(Color.rgb(46, 125, 50));
                listener.onADReceiv();
            }
        });
    }
}
