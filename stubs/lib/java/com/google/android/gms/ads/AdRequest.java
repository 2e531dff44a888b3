package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (not served by any registry): an empty request made
 * by its Builder. Only the members the app calls.
 */
public class AdRequest {
    /** No ad could be had for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
