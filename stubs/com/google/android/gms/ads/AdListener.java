/*
 * Has only three of the real AdListener's callbacks.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads service's listener (ads are not served): callbacks a banner is told of.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
