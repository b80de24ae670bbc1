/*
 * At process start it initialises DataModel with the application context before any activity runs,
 * and it lazily creates one analytics Tracker, which all components share through getTracker.
 */
package com.veltevex.napalarm.deskclock;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.veltevex.napalarm.deskclock.data.DataModel;

public class NapAlarmApplication extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        DataModel.instance.init(this);
    }

    /** @return the app's analytics tracker */
    public static synchronized Tracker getTracker(Context context) {
        // The cast succeeds only while the application object is this class.
        final NapAlarmApplication application = (NapAlarmApplication) context.getApplicationContext();
        if (application.tracker == null) {
            application.tracker = new Tracker();
        }
        return application.tracker;
    }
}
