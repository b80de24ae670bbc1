/*
 * Runs the shake demo as the alarm screen of a nap, so that the nap instance is dismissed when the
 * progress arc fills.
 */
package com.veltevex.napalarm.deskclock.nap;

import android.os.Bundle;

import com.veltevex.napalarm.deskclock.intro.demo.DemoShakeActivity;
import com.veltevex.napalarm.deskclock.provider.NapInstance;

/**
 * The alarm screen of a nap dismissed by shaking: the shake demo with the nap instance behind it.
 */
public class NapShakeActivity extends DemoShakeActivity {
    public NapInstance instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = NapStateManager.showInstance(this);
        if (instance != null) {
            // The listener returned by dismissFirst takes the place of fullListener and is set on
            // napArcProgress. This replaces the listener wired by super, and happens only when an
            // instance was found.
            fullListener = NapStateManager.dismissFirst(this, instance, fullListener);
            napArcProgress.setFullListener(fullListener);
        }
    }
}
