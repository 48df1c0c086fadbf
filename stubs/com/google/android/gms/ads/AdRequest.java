// Stand-in for AdMob's AdRequest (play-services-ads 19.x): a request carries nothing the stand-in reads.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
