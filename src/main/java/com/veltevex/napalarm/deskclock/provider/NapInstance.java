package com.veltevex.napalarm.deskclock.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.LogUtils;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.nap.NapActivity;
import com.veltevex.napalarm.deskclock.nap.NapShakeActivity;
import com.veltevex.napalarm.deskclock.smile.SmileNapAlarmActivity;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/** Instance of a nap. */
public class NapInstance implements ClockContract.NapAlarmInstancesColumns {
    /**
     * The non-join Cursor constructor reads by index in this order: _id 0, year 1, and so on
     * through play_ringtone_type at 12.
     */
    public static final String[] PROJECTION = new String[] {
            "_id", "year", "month", "day", "hour", "minutes", "label", "vibrate",
            "ringtone", "nap_alarm_id", "nap_alarm_state", "nap_dismiss_type",
            "play_ringtone_type"
    };

    /**
     * Returned by getActivityClass for any dismiss type other than 0, 1 or 2.
     */
    public static Class activityClass = NapActivity.class;

    /** Public fields **/
    public long id;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minutes;
    public String label;
    public boolean vibrate;
    public Uri ringtone;
    public int dismissType;

    // NapInstance specific fields
    public Long alarmId;
    public int alarmState;

    // Which nap style to play when nap starts off
    public int playRingtoneStyle;

    public NapInstance(Calendar calendar, Long napId) {
        this.id = -1;
        setFromCalendar(calendar);
        this.label = "";
        this.vibrate = false;
        this.ringtone = null;
        this.alarmState = 0;
        this.playRingtoneStyle = DataModel.instance.isPlayRingtoneDefaultOn() ? 1 : 0;
        this.alarmId = napId;
    }

    public NapInstance(NapInstance orig) {
        this.id = orig.id;
        this.year = orig.year;
        this.month = orig.month;
        this.day = orig.day;
        this.hour = orig.hour;
        this.minutes = orig.minutes;
        this.label = orig.label;
        this.vibrate = orig.vibrate;
        this.ringtone = orig.ringtone;
        this.alarmId = orig.alarmId;
        this.alarmState = orig.alarmState;
        this.dismissType = orig.dismissType;
        this.playRingtoneStyle = orig.playRingtoneStyle;
    }

    /**
     * fromJoin chooses between Nap.JOIN_PROJECTION indexes and this class's PROJECTION indexes.
     */
    public NapInstance(Cursor c, boolean fromJoin) {
        if (fromJoin) {
            // Index 12 is nap_instance_table._id in Nap.JOIN_PROJECTION.
            this.id = c.getLong(12);
            this.year = c.getInt(13);
            this.month = c.getInt(14);
            this.day = c.getInt(15);
            this.hour = c.getInt(16);
            this.minutes = c.getInt(17);
            this.label = c.getString(18);
            this.vibrate = c.getInt(19) == 1;
            this.dismissType = c.getInt(20);
            this.playRingtoneStyle = c.getInt(21);
        } else {
            this.id = c.getLong(0);
            this.year = c.getInt(1);
            this.month = c.getInt(2);
            this.day = c.getInt(3);
            this.hour = c.getInt(4);
            this.minutes = c.getInt(5);
            this.label = c.getString(6);
            this.vibrate = c.getInt(7) == 1;
            // ringtone is 8
            // nap id is index 9
            this.dismissType = c.getInt(11);
            this.playRingtoneStyle = c.getInt(12);
        }
        // A null ringtone column becomes the system default alarm URI.
        if (c.isNull(8)) {
            ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        } else {
            ringtone = Uri.parse(c.getString(8));
        }

        // Left null when the row has no nap id.
        if (!c.isNull(9)) {
            this.alarmId = c.getLong(9);
        }

        this.alarmState = c.getInt(10);
    }

    /**
     * Returns the uri pointing to this instance.
     *
     * @param alarmInstanceId the id to append to the uri
     * @return uri to this instance in the database
     */
    public static Uri getUri(long alarmInstanceId) {
        return ContentUris.withAppendedId(ClockContract.NapAlarmInstancesColumns.CONTENT_URI, alarmInstanceId);
    }

    /** Return the id pointed to by the given {@code contentUri}. */
    public static long getId(Uri contentUri) {
        return ContentUris.parseId(contentUri);
    }

    public static Intent createIntent(Context context, Class<?> cls, long napInstanceId) {
        return new Intent(context, cls).setData(getUri(napInstanceId));
    }
    /**
     * Get alarm instance given id
     *
     * @param contentResolver to perform the query on
     * @param instanceId to find
     * @return new instance
     */
    public static NapInstance get(ContentResolver contentResolver, long instanceId) {
        // Stays null when the cursor is null or the id matches no row.
        NapInstance result = null;
        try (Cursor cursor = contentResolver.query(
                getUri(instanceId), PROJECTION, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = new NapInstance(cursor, false);
                }
            }
        }
        return result;
    }

    /**
     * Get a list of instances given the selection params.
     *
     * @param contentResolver to perform the query on
     * @param selection A filter declaring which rows to return,
     *      formatted as an SQL WHERE clause (excluding the WHERE
     *      itself).
     * @param selectionArgs You may include ?s in selection, which
     *      will be replaced by the values from selectionArgs, in
     *      order that they appear in the selection.  The values will
     *      be bound as Strings.
     * @return list of instances
     */
    public static List<NapInstance> query(ContentResolver contentResolver, String selection,
                                          String... selectionArgs) {
        List<NapInstance> result = new LinkedList<>();
        try (Cursor cursor = contentResolver.query(
                ClockContract.NapAlarmInstancesColumns.CONTENT_URI, PROJECTION, selection, selectionArgs, null)) {
            if (cursor == null) {
                return result;
            }

            if (cursor.moveToFirst()) {
                do {
                    NapInstance instance =  new NapInstance(cursor, false);
                    result.add(instance);
                } while (cursor.moveToNext());
            }
        }
        return result;
    }

    /**
     * Get instances given nap id to search for
     *
     * @param contentResolver to perform the query on
     * @param alarmId for which to search
     * @return instance list
     */
    public static List<NapInstance> getByAlarmId(ContentResolver contentResolver, long alarmId) {
        // The id is built into the selection text, so no selection arguments are passed.
        return query(contentResolver, "nap_alarm_id=" + alarmId);
    }

    /**
     * Save the nap instance in db.
     *
     * @param contentResolver to perform the update on
     * @param instance to save
     * @return the new instance
     */
    public static NapInstance save(ContentResolver contentResolver, NapInstance instance) {
        // Make sure we don't have duplicate instances for the same nap and time.
        List<NapInstance> instances = NapInstance.query(contentResolver,
                "nap_alarm_id = " + instance.alarmId);
        for (NapInstance dbInstance : instances) {
            if (dbInstance.toCalendar().equals(instance.toCalendar())) {
                LogUtils.DEFAULT_LOGGER.info("Detected duplicate instance in DB. Updating " + dbInstance
                        + " to " + instance);
                // Takes over the existing row's id so the update overwrites that row instead of
                // adding a second one.
                instance.id = dbInstance.id;

                NapInstance.update(contentResolver, instance);
                return instance;
            }
        }

        ContentValues values = toContentValues(instance);
        Uri uri = contentResolver.insert(ClockContract.NapAlarmInstancesColumns.CONTENT_URI, values);
        // The id comes from the URI the provider returns for the new row.
        instance.id = ContentUris.parseId(uri);
        return instance;
    }

    /**
     * Update the nap instance in db.
     *
     * @param contentResolver to perform the update on
     * @param instance to update
     * @return true if exactly one row was updated
     */
    public static boolean update(ContentResolver contentResolver, NapInstance instance) {
        // An unsaved instance has no row to update.
        if (instance.id == -1) {
            return false;
        }

        ContentValues values = toContentValues(instance);
        long rowsUpdated = contentResolver.update(getUri(instance.id), values, null, null);
        return rowsUpdated == 1;
    }

    /**
     * Remove the nap specified by the instance {@code instanceId}.
     *
     * @param contentResolver to perform the delete on
     * @param instanceId to remove
     * @return true if exactly one row was deleted
     */
    public static boolean delete(ContentResolver contentResolver, long instanceId) {
        if (instanceId == -1) {
            return false;
        }

        return contentResolver.delete(getUri(instanceId), "", null) == 1;
    }

    /**
     * Write this instance to a contentvalues.
     *
     * @param instance to write
     * @return content values to write to db
     */
    public static ContentValues toContentValues(NapInstance instance) {
        ContentValues values = new ContentValues(13);
        // Left out for an unsaved instance so the insert assigns a new id.
        if (instance.id != -1) {
            values.put("_id", instance.id);
        }

        values.put("year", instance.year);
        values.put("month", instance.month);
        values.put("day", instance.day);
        values.put("hour", instance.hour);
        values.put("minutes", instance.minutes);
        values.put("label", instance.label);
        values.put("vibrate", instance.vibrate ? 1 : 0);
        if (instance.ringtone == null) {
            values.putNull("ringtone");
        } else {
            values.put("ringtone", instance.ringtone.toString());
        }

        values.put("nap_alarm_id", instance.alarmId);
        values.put("nap_alarm_state", instance.alarmState);
        values.put("nap_dismiss_type", instance.dismissType);
        values.put("play_ringtone_type", instance.playRingtoneStyle);
        return values;
    }

    @Override
    public String toString() {
        return "NapInstance{" +
                "mId=" + id +
                ", mYear=" + year +
                ", mMonth=" + month +
                ", mDay=" + day +
                ", mHour=" + hour +
                ", mMinute=" + minutes +
                ", mLabel='" + label + '\'' +
                ", mVibrate=" + vibrate +
                ", mRingtone=" + ringtone +
                ", mAlarmId=" + alarmId +
                ", mAlarmState=" + alarmState +
                ", mDismissType=" + dismissType +
                ", mPlayRingtoneStyle=" + playRingtoneStyle +
                '}';
    }

    @Override
    public int hashCode() {
        return (Long.valueOf(id)).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NapInstance)) {
            return false;
        }

        NapInstance that = (NapInstance) o;
        return this.id == that.id;
    }

    /**
     * Returns the time of this object truncated to the minute in {@code Calendar} form.
     */
    public Calendar toCalendar() {
        // Uses the device's default time zone and the current moment as a base, then overwrites
        // every field down to the millisecond.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Set this instance's time to the time given by {@code calendar}.
     *
     * @param calendar instance to retrieve time to set
     */
    public void setFromCalendar(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
    }

    /**
     * @return Calendar representing this instance's time two hours earlier
     */
    public Calendar getTwoHoursBefore() {
        Calendar result = toCalendar();
        // For example, 10:30 gives 08:30, crossing into the previous day when needed.
        result.add(Calendar.MINUTE, -2 * 60);
        return result;
    }

    /**
     * @return Calendar representing this instance's time two hours later
     */
    public Calendar getTwoHoursAfter() {
        Calendar result = toCalendar();
        // HOUR and HOUR_OF_DAY add the same amount here: 23:00 gives 01:00 the next day.
        result.add(Calendar.HOUR, 2);
        return result;
    }

    /**
     * @return Calendar representing this instance's time twelve hours earlier
     */
    public Calendar getTwelveHoursBefore() {
        Calendar result = toCalendar();
        result.add(Calendar.HOUR_OF_DAY, -12);
        return result;
    }


    /**
     * @return Calendar representing the time at which the nap with this
     * instance will trigger the calendar. If snoozing is disabled, will return null.
     */
    public Calendar getSnoozeTime() {
        // Snooze is counted from the instance's own time, not the current time: 10:00 with 10
        // minutes gives 10:10.
        final int snoozeMinutes = DataModel.instance.getSnoozeMinutes();

        // Only a negative setting disables snooze; 0 returns the instance time itself.
        if (snoozeMinutes < 0) {
            // Snooze disabled, return null
            return null;
        }

        Calendar result = toCalendar();
        result.add(Calendar.MINUTE, snoozeMinutes);
        return result;
    }

    /**
     * @return label to show for this nap instance. If the {@code label} is empty a default
     * label will be used.
     */
    public String getLabel(Context context) {
        // A null label is not handled; only the empty string gets the default.
        return label.isEmpty() ? context.getString(R.string.default_label) : label;
    }

    public boolean isPlayRingtoneOff() {
        return playRingtoneStyle == 0;
    }

    public boolean isSwipeDismiss() {
        return dismissType == 0;
    }

    public boolean isShakeDismiss() {
        return dismissType == 1;
    }

    public boolean isSmileDismiss() {
        return dismissType == 2;
    }

    public Class<?> getActivityClass() {
        // Types 0, 1 and 2 map to swipe, shake and smile screens, matching isSwipeDismiss,
        // isShakeDismiss and isSmileDismiss.
        if (isSwipeDismiss())
            return NapActivity.class;
        else if (isShakeDismiss())
            return NapShakeActivity.class;
        else if (isSmileDismiss()) {
            return SmileNapAlarmActivity.class;
        }
        return activityClass; // custom activity
    }
}
