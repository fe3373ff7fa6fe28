// Stand-in for AdMob's com.google.android.gms.ads.MobileAds (not served; needs Play services and Google's
// ad servers): initialising is accepted; no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
