/* Stand-in for the Google Mobile Ads SDK, which no registry serves: it shows no ad. */
package com.google.android.gms.ads;

import android.content.Context;

/** The full-screen ad: a load gets no fill, so it never becomes loaded. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
