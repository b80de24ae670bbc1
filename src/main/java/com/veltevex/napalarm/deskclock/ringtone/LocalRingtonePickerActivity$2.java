package com.veltevex.napalarm.deskclock.ringtone;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Shows the banner only after an ad loads and hides it on failure or close; adView must be set
 * before any callback fires.
 */
public class LocalRingtonePickerActivity$2 extends AdListener {
    public AdView adView;

    @Override
    public void onAdFailedToLoad(int i) {
        this.adView.setVisibility(View.GONE);
        Crashlytics.log("AD LOAD FAIL : " + i);
    }

    @Override
    public void onAdClosed() {
        this.adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        this.adView.setVisibility(View.VISIBLE);
    }
}
