package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view (old API). No ad is ever served here: the view stays
 * empty (and takes no room when wrapped), and loading, pausing and resuming do nothing.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }

    public void a() {
        destroy();
    }

    public void pause() {
    }

    public void b() {
        pause();
    }

    public void resume() {
    }

    public void c() {
        resume();
    }
}
