package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' full-screen ad (old API). No ad is ever served here: it never
 * loads, so isLoaded() stays false, show() does nothing and the listener is never called.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void a(String adUnitId) {
        setAdUnitId(adUnitId);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void a(AdRequest adRequest) {
        loadAd(adRequest);
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean b() {
        return isLoaded();
    }

    public void show() {
    }

    public void c() {
        show();
    }
}
