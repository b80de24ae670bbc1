/*
 * Keeps one ongoing notification per nap instance in step with the stored row. The row is read
 * again from the content resolver, and the notification is cancelled when the row is gone or is no
 * longer in the scheduled state. Otherwise it posts the nap's label and end time in the user's
 * time format, and a tap opens DeskClock.
 */
package com.veltevex.napalarm.deskclock.nap;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.DeskClock;
import com.veltevex.napalarm.deskclock.provider.ClockContract;
import com.veltevex.napalarm.deskclock.provider.NapInstance;

/**
 * The notification of a running nap: its label and end time, while it waits for its end.
 */
public final class NapNotifications {
    private static final String CHANNEL_ID = "naps";

    /** Shows the instance's notification while it is stored and waiting, and removes it otherwise. */
    public static void refreshNotification(Context context, NapInstance instance) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read again from storage, so the caller's copy may be out of date.
        final NapInstance stored = NapInstance.get(context.getContentResolver(), instance.id);
        // Truncated to int; also the PendingIntent request code, so each nap gets its own intent.
        final int notificationId = (int) instance.id;
        if (stored == null || stored.alarmState != ClockContract.NapAlarmInstancesColumns.SCHEDULED_STATE) {
            manager.cancel(notificationId);
            return;
        }
        // Channels exist only from Android O; making an existing channel again does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.nap_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        final CharSequence endTime = DateFormat.getTimeFormat(context).format(stored.toCalendar().getTime());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with this request code
        // instead of making a second one.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                new Intent(context, DeskClock.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing, so the user can't swipe it away; it goes when the nap leaves the scheduled
        // state.
        manager.notify(notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_setting_clock)
                .setContentTitle(context.getString(R.string.nap_notification_title, stored.getLabel(context), endTime))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build());
    }
}
