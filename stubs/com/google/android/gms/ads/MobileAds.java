package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' entry point (old API). There is no ad server here, so starting
 * the ads SDK does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
