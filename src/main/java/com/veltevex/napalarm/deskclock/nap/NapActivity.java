/*
 * Runs the swipe demo as the alarm screen of a nap: the shown instance is fetched on create and
 * dismissed by the first swipe.
 */
package com.veltevex.napalarm.deskclock.nap;

import android.os.Bundle;

import com.veltevex.napalarm.deskclock.intro.demo.DemoSwipeActivity;
import com.veltevex.napalarm.deskclock.provider.NapInstance;

/**
 * The alarm screen of a nap dismissed by a swipe: the swipe demo with the nap instance behind it.
 */
public class NapActivity extends DemoSwipeActivity {
    public NapInstance instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = NapStateManager.showInstance(this);
    }

    @Override
    public void onSwipe() {
        // Checked before super, which sets dismissed, so the instance is dismissed once; with no
        // instance only the animation runs.
        if (!dismissed && instance != null) {
            NapStateManager.dismissInstance(this, instance);
        }
        super.onSwipe();
    }
}
