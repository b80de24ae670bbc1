/*
 * Reuses the smile demo screen as a nap's alarm. onCreate loads the nap instance and, if it
 * exists, wraps the demo's full-arc listener, so a finished smile dismisses the instance before
 * the demo's own end runs.
 */
package com.veltevex.napalarm.deskclock.smile;

import android.os.Bundle;

import com.veltevex.napalarm.deskclock.intro.demo.DemoSmileActivity;
import com.veltevex.napalarm.deskclock.nap.NapStateManager;
import com.veltevex.napalarm.deskclock.provider.NapInstance;

/**
 * The alarm screen of a nap dismissed by smiling: the smile demo with the nap instance behind it.
 */
public class SmileNapAlarmActivity extends DemoSmileActivity {
    public NapInstance instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = NapStateManager.showInstance(this);
        if (instance != null) {
            fullListener = NapStateManager.dismissFirst(this, instance, fullListener);
            arcProgress.setFullListener(fullListener);
        }
    }
}
