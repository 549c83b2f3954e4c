package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view (old API). No ad is ever served here: the view stays
 * empty (and takes no room when wrapped), and size, unit, loading, pausing and resuming do nothing.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /** destroy(). */
    public void a() {
    }

    /** pause(). */
    public void b() {
    }

    /** resume(). */
    public void c() {
    }
}
