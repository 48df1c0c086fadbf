// Stand-in for AdMob's MobileAds (play-services-ads 19.x): there is no SDK to start here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to set up: the stand-in ads answer without a network. */
    public static void initialize(Context context) {
    }
}
