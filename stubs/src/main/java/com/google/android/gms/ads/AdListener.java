// Stand-in for AdMob's com.google.android.gms.ads.AdListener (not served): the callbacks this app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
