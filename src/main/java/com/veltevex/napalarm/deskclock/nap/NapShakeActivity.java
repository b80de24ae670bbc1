package com.veltevex.napalarm.deskclock.nap;

import android.os.Bundle;
import android.widget.TextView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.intro.demo.DemoShakeActivity;
import com.veltevex.napalarm.deskclock.provider.NapInstance;
import com.veltevex.napalarm.deskclock.widget.progress.NapArcProgress;

/**
 * The alarm screen of a nap dismissed by shaking: the shake demo with the nap instance behind it.
 */
public class NapShakeActivity extends DemoShakeActivity {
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
                NapStateManager.dismissInstance(NapShakeActivity.this, instance);
                reveal.onArcProgressIsFull();
            }
        };
        napArcProgress.setFullListener(fullListener);
    }
}
