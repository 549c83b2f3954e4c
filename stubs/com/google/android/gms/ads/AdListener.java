package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (old API): the callbacks of an ad, empty by default.
 * Callers override either the real name or the short one (a() = onAdClosed, d() = onAdLoaded); the
 * real-named callback calls the short one, so both kinds of override are reached.
 */
public abstract class AdListener {

    public void onAdClosed() {
        a();
    }

    public void a() {
    }

    public void onAdLoaded() {
        d();
    }

    public void d() {
    }
}
