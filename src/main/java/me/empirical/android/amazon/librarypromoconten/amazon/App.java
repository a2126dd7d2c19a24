package me.empirical.android.amazon.librarypromoconten.amazon;

import android.app.Application;

import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: registers the Amazon ad key and keeps the full-screen ad that the activity
 * shows after a fill and on the back button.
 */
public class App extends Application {

    private static InterstitialAd interstitialAd;

    public void registerAndLoadAd(ActivityWrapper wrapper, String amazonAppKey, String fullScreenAdUnitId) {
        AdRegistration.setAppKey(amazonAppKey);
        interstitialAd = new InterstitialAd(wrapper.getActivity());
        interstitialAd.setAdUnitId(fullScreenAdUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void showAd() {
        showAndLoadNext();
    }

    public static void showAdBackButton() {
        showAndLoadNext();
    }

    private static void showAndLoadNext() {
        if (interstitialAd == null) {
            return;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
