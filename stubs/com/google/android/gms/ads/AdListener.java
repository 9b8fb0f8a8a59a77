// Stand-in for Google Mobile Ads' AdListener: the ad's events, each doing nothing unless
// overridden. The stand-in AdView fetches no ad, so none is reported.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
