package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (old API): the two banner sizes the app asks for, under
 * the names the callers use (k = BANNER, m = SMART_BANNER). The banner here stays empty, so a size
 * is only a name.
 */
public class AdSize {

    public static final AdSize k = new AdSize();
    public static final AdSize m = new AdSize();

    private AdSize() {
    }
}
