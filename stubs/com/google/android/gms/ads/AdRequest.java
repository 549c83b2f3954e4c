package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (old API): a request that carries nothing, since no ad
 * is ever served here.
 */
public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }

        public AdRequest a() {
            return build();
        }
    }
}
