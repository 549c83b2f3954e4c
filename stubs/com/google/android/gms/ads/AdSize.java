package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (old API): the two banner sizes the app asks for. The
 * banner here stays empty, so a size is only a name.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    /** BANNER, under the name the callers use. */
    public static final AdSize k = BANNER;
    /** SMART_BANNER, under the name the callers use. */
    public static final AdSize m = SMART_BANNER;

    private AdSize() {
    }
}
