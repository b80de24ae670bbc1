package com.veltevex.napalarm.deskclock.smile;

import android.os.Bundle;
import android.widget.TextView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.intro.demo.DemoSmileActivity;
import com.veltevex.napalarm.deskclock.nap.NapStateManager;
import com.veltevex.napalarm.deskclock.provider.NapInstance;
import com.veltevex.napalarm.deskclock.widget.progress.NapArcProgress;

/**
 * The alarm screen of a nap dismissed by smiling: the smile demo with the nap instance behind it.
 */
public class SmileNapAlarmActivity extends DemoSmileActivity {
    public NapInstance instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = NapInstance.get(getContentResolver(), NapInstance.getId(getIntent().getData()));
        if (instance == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.title)).setText(instance.getLabel(this));
        final NapArcProgress.OnNapArcProgressIsFullListener reveal = fullListener;
        fullListener = new NapArcProgress.OnNapArcProgressIsFullListener() {
            @Override
            public void onArcProgressIsFull() {
                NapStateManager.dismissInstance(SmileNapAlarmActivity.this, instance);
                reveal.onArcProgressIsFull();
            }
        };
        arcProgress.setFullListener(fullListener);
    }
}
