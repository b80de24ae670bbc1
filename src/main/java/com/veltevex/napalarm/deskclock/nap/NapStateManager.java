/*
 * Drives one nap instance from its schedule to its dismissal. registerInstance sets an exact
 * wake-up alarm whose PendingIntent comes back to onReceive as ACTION_NAP_FIRED. onReceive then
 * marks the instance fired, opens its alarm screen and starts the alert. That screen loads the
 * instance through showInstance and wraps its end listener with dismissFirst, so dismissInstance
 * stops the alert, settles the nap and redraws both nap widgets. The playing ringtone lives in one
 * static field, so startAlert and stopAlert find it only within the same process.
 */
package com.veltevex.napalarm.deskclock.nap;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.widget.TextView;

import com.veltevex.napalarm.R;

import com.veltevex.napalarm.alarmclock.MediumNapAppWidgetProvider;
import com.veltevex.napalarm.alarmclock.ShortNapAppWidgetProvider;
import com.veltevex.napalarm.alarmclock.WidgetUtils;
import com.veltevex.napalarm.deskclock.LogUtils;
import com.veltevex.napalarm.deskclock.provider.ClockContract;
import com.veltevex.napalarm.deskclock.provider.Nap;
import com.veltevex.napalarm.deskclock.provider.NapInstance;
import com.veltevex.napalarm.deskclock.widget.progress.NapArcProgress;

/**
 * Schedules the end of each nap instance with the AlarmManager, and when it comes: marks the
 * instance fired, opens its dismissal screen and rings and vibrates as the nap is set; dismissal
 * ends it all.
 */
public class NapStateManager extends BroadcastReceiver {
    public static final String ACTION_NAP_FIRED = "com.veltevex.napalarm.action.NAP_FIRED";
    /**
     * Vibrator pattern: wait 500 ms, then vibrate 500 ms. startAlert repeats it from index 0 until
     * stopAlert cancels the vibrator.
     */
    private static final long[] VIBRATE_PATTERN = {500, 500};

    /**
     * The one ringtone now playing, shared by startAlert and stopAlert; null when nothing plays.
     */
    private static Ringtone ringtone;

    /** Schedules the instance's end, and shows the running nap. */
    public static void registerInstance(Context context, NapInstance instance, boolean updateNextAlarm) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the instance's wall-clock end. firedIntent must build an
        // intent equal to the one deleteInstances later cancels.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, instance.toCalendar().getTimeInMillis(),
                firedIntent(context, instance.id));
        NapNotifications.refreshNotification(context, instance);
    }

    /** Cancels and deletes every instance of the nap. */
    public static void deleteInstances(Context context, long napId) {
        final ContentResolver cr = context.getContentResolver();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An empty result does nothing. For each instance, the pending alarm is cancelled by
        // rebuilding its intent from the id, then the row is deleted and the notification
        // refreshed from the in-memory copy.
        for (NapInstance instance : NapInstance.getByAlarmId(cr, napId)) {
            alarmManager.cancel(firedIntent(context, instance.id));
            NapInstance.delete(cr, instance.id);
            NapNotifications.refreshNotification(context, instance);
        }
    }

    /** Ends a fired instance: stops ringing, turns its nap off and redraws the widgets. */
    public static void dismissInstance(Context context, NapInstance instance) {
        stopAlert(context);
        // An instance with no alarmId, or whose nap is gone, takes the else branch and is deleted
        // here. Otherwise the nap goes to WidgetUtils to be turned off.
        final Nap nap = instance.alarmId == null ? null : Nap.get(context.getContentResolver(), instance.alarmId);
        if (nap != null) {
            WidgetUtils.setNapEnabled(context, nap, false);
        } else {
            NapInstance.delete(context.getContentResolver(), instance.id);
            NapNotifications.refreshNotification(context, instance);
        }
        refreshWidgets(context, ShortNapAppWidgetProvider.class);
        refreshWidgets(context, MediumNapAppWidgetProvider.class);
    }

    /**
     * @return the instance that an alarm screen was opened for, its label shown on the screen; null,
     * and the screen closed, when the instance is gone
     */
    public static NapInstance showInstance(Activity screen) {
        final NapInstance instance = NapInstance.get(screen.getContentResolver(), NapInstance.getId(screen.getIntent().getData()));
        if (instance == null) {
            // The screen closes and the caller gets null, so callers must check before using the
            // instance.
            screen.finish();
        } else {
            ((TextView) screen.findViewById(R.id.title)).setText(instance.getLabel(screen));
        }
        return instance;
    }

    /** @return a listener that ends the instance, then runs the screen's own end */
    public static NapArcProgress.OnNapArcProgressIsFullListener dismissFirst(final Context context,
            final NapInstance instance, final NapArcProgress.OnNapArcProgressIsFullListener end) {
        return new NapArcProgress.OnNapArcProgressIsFullListener() {
            @Override
            public void onArcProgressIsFull() {
                // Dismissal runs before the screen's end, so the ringing and vibration stop and
                // the instance is settled before the screen reacts.
                dismissInstance(context, instance);
                end.onArcProgressIsFull();
            }
        };
    }

    private static PendingIntent firedIntent(Context context, long instanceId) {
        // onReceive reads the instance id back from this intent's data. The action lets onReceive
        // ignore any other broadcast.
        final Intent intent = NapInstance.createIntent(context, NapStateManager.class, instanceId)
                .setAction(ACTION_NAP_FIRED);
        // Every instance uses request code 0, so their PendingIntents stay apart only through
        // their intents. FLAG_UPDATE_CURRENT reuses a matching one and replaces its extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void refreshWidgets(Context context, Class<?> provider) {
        // Looks up every widget id of the provider. With no widget placed, the broadcast carries
        // an empty array.
        final int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
        // The update broadcast goes explicitly to that provider class with its ids, so only that
        // provider redraws.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(context, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    private static void startAlert(Context context, NapInstance instance) {
        // Stopping first keeps a second fire from leaving an earlier ringtone playing after its
        // reference is overwritten.
        stopAlert(context);
        if (!instance.isPlayRingtoneOff()) {
            // getRingtone may return null; then only the vibration runs.
            ringtone = RingtoneManager.getRingtone(context, instance.ringtone);
            if (ringtone != null) {
                // Alarm usage plays the sound on the alarm stream, so its volume follows the alarm
                // volume.
                ringtone.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM).build());
                ringtone.play();
            }
        }
        if (instance.vibrate) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, 0);
        }
    }

    private static void stopAlert(Context context) {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Anything but a fired broadcast that carries instance data is ignored.
        if (!ACTION_NAP_FIRED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        final ContentResolver cr = context.getContentResolver();
        final NapInstance instance = NapInstance.get(cr, NapInstance.getId(intent.getData()));
        if (instance == null) {
            LogUtils.DEFAULT_LOGGER.e("Nap instance gone: " + intent.getData());
            return;
        }
        // The fired state is written to the provider before the notification and the screen see
        // the instance.
        instance.alarmState = ClockContract.NapAlarmInstancesColumns.FIRED_STATE;
        NapInstance.update(cr, instance);
        NapNotifications.refreshNotification(context, instance);
        // A receiver has no activity task, so NEW_TASK is needed to start the screen.
        // getActivityClass picks which alarm screen opens.
        context.startActivity(NapInstance.createIntent(context, instance.getActivityClass(), instance.id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        startAlert(context, instance);
    }
}
