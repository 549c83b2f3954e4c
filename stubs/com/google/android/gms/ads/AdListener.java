package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (old API): the callbacks of an ad, under the names
 * the callers override (a() = onAdClosed, d() = onAdLoaded). No ad is ever served here, so they
 * are never called and stay empty.
 */
public abstract class AdListener {

    public void a() {
    }

    public void d() {
    }
}
