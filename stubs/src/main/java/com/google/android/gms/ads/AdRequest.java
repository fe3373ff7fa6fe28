// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (not served).
package com.google.android.gms.ads;

/**
 * Unlike AdMob's, this builder takes no options.
 */
public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
