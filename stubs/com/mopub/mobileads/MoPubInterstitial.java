/*
 * Stand-in for MoPub's interstitial ad (MoPub's ad servers are gone, and its SDK only talks to
 * them). No ad ever loads: isReady stays false, and it calls no listener by itself.
 */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener interstitialAdListener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return interstitialAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void load() {
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        interstitialAdListener = null;
    }
}
