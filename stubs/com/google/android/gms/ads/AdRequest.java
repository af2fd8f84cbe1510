package com.google.android.gms.ads;

/**
 * Stand-in for an ad request of Google Mobile Ads, which no registry here serves. There is no
 * ad network here, so a request carries nothing.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
