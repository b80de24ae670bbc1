package com.veltevex.napalarm.deskclock.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.widget.toggle.TrapezoidToggle;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Nap definition helper class.
 **/
public class Nap implements Parcelable, ClockContract.NapsColumns {

    /**
     * Column order matters: the Cursor constructor reads these by index, so _id is 0, hour 1,
     * minutes 2, enabled 3, through play_ringtone_type at 10.
     */
    public static final String[] PROJECTION = new String[]{
            "_id", "hour", "minutes", "enabled", "vibrate", "label", "ringtone",
            "delete_after_use", "dismiss_type", "visible_to_user", "play_ringtone_type"
    };

    /**
     * The first 11 entries mirror PROJECTION so the Cursor constructor can read either shape by
     * the same indexes; the instance columns start at index 11, and the array length of 22 is what
     * marks a joined row.
     */
    public static final String[] JOIN_PROJECTION = new String[]{
            "nap_table._id",
            "nap_table.hour",
            "nap_table.minutes",
            "nap_table.enabled",
            "nap_table.vibrate",
            "nap_table.label",
            "nap_table.ringtone",
            "nap_table.delete_after_use",
            "nap_table.dismiss_type",
            "nap_table.visible_to_user",
            "nap_table.play_ringtone_type",
            "nap_instance_table.nap_alarm_state",
            "nap_instance_table._id",
            "nap_instance_table.year",
            "nap_instance_table.month",
            "nap_instance_table.day",
            "nap_instance_table.hour",
            "nap_instance_table.minutes",
            "nap_instance_table.label",
            "nap_instance_table.vibrate",
            "nap_instance_table.nap_dismiss_type",
            "nap_instance_table.play_ringtone_type"
    };

    /** Public fields **/
    public long id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public boolean vibrate;
    public String label;
    public Uri ringtone;
    public boolean deleteAfterUse;
    public int dismissType;
    public int visibleToUser;
    public int playRingtoneStyle;

    /**
     * Join table fields
     **/
    public int instanceState; // nap_instance_table.nap_alarm_state
    public int instanceId; // nap_instance_table._id

    /**
     * Zero hours and zero minutes, with every other field taking the defaults of the two-argument
     * constructor.
     */
    public Nap() {
        this(0, 0);
    }

    public Nap(int hour, int minute) {
        // -1 marks a nap that has no row yet: update and delete refuse it, and toContentValues
        // leaves out _id so the insert gets a new one.
        this.id = -1;
        this.hour = hour;
        this.minutes = minute;
        this.vibrate = true;
        this.label = "";
        this.ringtone = DataModel.instance.getDefaultRingtoneUri();
        this.deleteAfterUse = false;
        this.dismissType = 0;
        this.visibleToUser = 1;
        this.playRingtoneStyle = DataModel.instance.isPlayRingtoneDefaultOn() ? 1 : 0;
    }

    /**
     * Reads by fixed index, so the cursor must use PROJECTION or JOIN_PROJECTION column order.
     */
    public Nap(Cursor c) {
        id = c.getLong(0);
        enabled = c.getInt(3) == 1;
        hour = c.getInt(1);
        minutes = c.getInt(2);
        vibrate = c.getInt(4) == 1;
        label = c.getString(5);
        deleteAfterUse = c.getInt(7) == 1;
        dismissType = c.getInt(8);
        visibleToUser = c.getInt(9);
        playRingtoneStyle = c.getInt(10);
        // Only a joined cursor carries instance columns; for a plain row, instanceState and
        // instanceId keep their default of 0.
        if (c.getColumnCount() == 22) {
            instanceState = c.getInt(11);
            instanceId = c.getInt(12);
        }
        // A null ringtone column falls back to the system default alarm sound, so ringtone is
        // never null after a read.
        if (c.isNull(6)) {
            ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        } else {
            ringtone = Uri.parse(c.getString(6));
        }
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; instanceState and
     * instanceId are not written, so they come back as 0.
     */
    public Nap(Parcel p) {
        id = p.readLong();
        enabled = p.readByte() != 0;
        hour = p.readInt();
        minutes = p.readInt();
        vibrate = p.readByte() != 0;
        label = p.readString();
        ringtone = p.readParcelable(Uri.class.getClassLoader());
        deleteAfterUse = p.readByte() != 0;
        dismissType = p.readInt();
        visibleToUser = p.readInt();
        playRingtoneStyle = p.readInt();
    }

    /** Return a {@link Uri} that this nap is at for {@code id}.
     *
     * @param id to append to the nap content {@link Uri}
     * @return a {@link Uri} pointing to the nap with {@code id}
     */
    public static Uri getUri(long id) {
        return ContentUris.withAppendedId(ClockContract.NapsColumns.CONTENT_URI, id);
    }

    public static Intent createIntent(Context context, Class<?> cls, long napId) {
        return new Intent(context, cls).setData(getUri(napId));
    }

    public static String[] getRequiredPermissions(int requestCode) {
        switch (requestCode) {
            case 2:
                return new String[]{"android.permission.CAMERA"};
            default:
                return new String[]{};
        }
    }

    /** Returns the nap with the given id, or null if there is none.
     *
     * @param cr the ContentResolver to query
     * @param napId the id of the nap
     * @return a new nap read from the first matching row
     */
    public static Nap get(ContentResolver cr, long napId) {
        // Returns only the first row; null when the id matches nothing.
        try (Cursor cursor = cr.query(getUri(napId), PROJECTION, null, null, null)) {
            if (cursor.moveToFirst()) {
                return new Nap(cursor);
            }
        }
        return null;
    }

    public static boolean update(ContentResolver cr, Nap nap) {
        // An unsaved nap has no row to update, so nothing is sent to the resolver.
        if (nap.id == -1) {
            return false;
        }

        ContentValues values = toContentValues(nap);
        long rowsUpdated = cr.update(getUri(nap.id), values, null, null);
        // True only for exactly one changed row; zero rows, meaning the id is gone, gives false.
        return rowsUpdated == 1;
    }

    /**
     * Create ContentValues for Nap
     *
     * @param nap to set
     * @return ContentValues
     */
    public static ContentValues toContentValues(Nap nap) {
        ContentValues values = new ContentValues(11);
        // Left out for an unsaved nap so the provider assigns the id on insert.
        if (nap.id != -1) {
            values.put("_id", nap.id);
        }
        values.put("enabled", nap.enabled ? 1 : 0);
        values.put("hour", nap.hour);
        values.put("minutes", nap.minutes);
        values.put("vibrate", nap.vibrate ? 1 : 0);
        values.put("label", nap.label);
        values.put("delete_after_use", nap.deleteAfterUse);
        values.put("dismiss_type", nap.dismissType);
        values.put("visible_to_user", nap.visibleToUser);
        values.put("play_ringtone_type", nap.playRingtoneStyle);
        // Stored as null here; reading it back yields the default alarm URI rather than null.
        if (nap.ringtone == null) {
            values.putNull("ringtone");
        } else {
            values.put("ringtone", nap.ringtone.toString());
        }
        return values;
    }

    public static boolean delete(ContentResolver cr, long napId) {
        if (napId == -1) {
            return false;
        }

        // True only when exactly one row was removed.
        return (cr.delete(getUri(napId), "", null) == 1);
    }

    /**
     * Get a loader that fetches all naps from the ContentProvider.
     *
     * @return a new {@link CursorLoader} that queries the ContentProvider for a list
     * of clock naps.
     */
    public static CursorLoader createLoader(Context context) {
        return new CursorLoader(context, ClockContract.NapsColumns.CONTENT_WITH_INSTANCES_URI,
                JOIN_PROJECTION, null, null, "nap_table.hour, nap_table.minutes ASC, nap_table._id DESC") {
            @Override
            public void onContentChanged() {
                // While running, loading is stopped and restarted around the change so a fresh
                // query replaces any load in progress.
                if (isStarted() && !isAbandoned()) {
                    stopLoading();
                    super.onContentChanged();
                    startLoading();
                } else {
                    super.onContentChanged();
                }
            }

            @Override
            public Cursor loadInBackground() {
                // Runs on the loader's background thread before the query.
                DataModel.instance.prepareNapsLoad();
                return super.loadInBackground();
            }
        };
    }

    /**
     * Gets the list of naps currently visible to the user.
     *
     * @param cr the ContentResolver for the desired database
     * @return the list of naps visible to the user
     */
    public static List<Nap> getVisible(ContentResolver cr) {
        List<Nap> result = new LinkedList<>();
        // Rows with visible_to_user of 0 or below are left out.
        String selectWhere = "visible_to_user>= ?";
        String[] selectArgs = new String[] { "1" };

        // Get cursor to nap list based on search criteria
        try (Cursor cursor = cr.query(ClockContract.NapsColumns.CONTENT_URI, PROJECTION,
                selectWhere, selectArgs, "nap_table.hour, nap_table.minutes ASC, nap_table._id DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(new Nap(cursor));
                } while (cursor.moveToNext());
            }
        }
        return result;
    }

    public CharSequence getDescription(Resources res) {
        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            // For example, 1 hour 30 minutes gives "1", the short hours text, "30", then the short
            // minutes text; a zero hour shows minutes only.
            builder.append(hour+res.getString(R.string.nap_hours_short)+minutes + res.getString(R.string.nap_minutes_short));
        } else {
            builder.append(minutes+res.getString(R.string.nap_minutes_short));
        }
        builder.append(" - ");
        // An unknown dismiss type leaves nothing after the dash.
        switch(dismissType) {
            case 0:
                builder.append(res.getString(R.string.swipe_to_dismiss));
                break;
            case 1:
                builder.append(res.getString(R.string.shake));
                break;
            case 2:
                builder.append(res.getString(R.string.smile));
                break;
            default:
                break;
        }
        return builder.toString();
    }

    /**
     * @param now the time from which to base nap triggers
     * @return the time that this nap is next scheduled to go off
     */
    public Calendar getTriggerTime(Calendar now) {
        // Trigger time is now plus the nap length, not a time of day. For example, now
        // 14:50:20.500 with 1 h 20 min gives 16:10:20.000; Calendar.add carries over into the next
        // day or month.
        Calendar calendar = Calendar.getInstance(now.getTimeZone());

        calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, 0); // Clear millis

        calendar.add(Calendar.HOUR_OF_DAY, hour);
        calendar.add(Calendar.MINUTE, minutes);

        return calendar;
    }

    /**
     * Create a new {@link NapInstance} from a {@link Nap} object.
     *
     * @param now the time from which to base nap triggers
     * @return a new {@link NapInstance} corresponding to this nap
     */
    public NapInstance toInstance(Calendar now) {
        Calendar calendar = getTriggerTime(now);
        // The instance keeps this nap's id as its alarmId, linking it back to the nap row.
        NapInstance instance = new NapInstance(calendar, id);

        // Copy the nap's settings over to the new instance
        instance.vibrate = vibrate;
        instance.label = label;
        instance.ringtone = ringtone;
        instance.dismissType = dismissType;
        instance.playRingtoneStyle = playRingtoneStyle;

        return instance;
    }

    public boolean isLongWidgetSetting() {
        // Compares the nap id with the id stored for that widget slot.
        return id == Integer.valueOf(DataModel.instance.getSetting("nap_widget_long_setting"));
    }
    public boolean isMediumWidgetSetting() {
        return id == Integer.valueOf(DataModel.instance.getSetting("nap_widget_medium_setting"));
    }

    public boolean isShortWidgetSetting() {
        return id == Integer.valueOf(DataModel.instance.getSetting("nap_widget_short_setting"));
    }

    /**
     * @return Returns true if hour is set and minutes are less or equal to 0, otherwise returns false.
     */
    public boolean hasOnlyHours() {
        // For example, 2 h 0 min is true, while 2 h 15 min and 0 h 30 min are false.
        return this.hour > 0 && this.minutes <= 0;
    }

    /**
     * @return Returns true if hour is set to less or equal to 0, otherwise returns false.
     */
    public boolean hasNoHours() {
        return this.hour <= 0;
    }

    public boolean isPlayRingtoneOn() {
        return playRingtoneStyle == 1;
    }

    public boolean isPlayRingtoneOff() {
        return playRingtoneStyle == 0;
    }

    public static int toDismissType(TrapezoidToggle tgNapDismissType) {
        // Toggle positions are swipe, smile and shake; dismiss types are 0 swipe, 1 shake, 2 smile
        switch (tgNapDismissType.getSelectedPos()) {
            // Toggle positions 1 and 2 are swapped when mapped to dismiss types.
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;
        }
        // Any other toggle position falls back to swipe.
        return 0;
    }
    /** Parcelable methods. **/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(hour);
        dest.writeInt(minutes);
        dest.writeByte((byte) (vibrate ? 1 : 0));
        dest.writeString(label);
        dest.writeParcelable(ringtone, flags);
        dest.writeByte((byte) (deleteAfterUse ? 1 : 0));
        dest.writeInt(dismissType);
        dest.writeInt(visibleToUser);
        dest.writeInt(playRingtoneStyle);
    }

    @Override
    public String toString() {
        return "Nap{" +
                "id=" + id +
                ", enabled=" + enabled +
                ", hour=" + hour +
                ", minutes=" + minutes +
                ", vibrate=" + vibrate +
                ", label='" + label + '\'' +
                ", alert=" + ringtone +
                ", deleteAfterUse=" + deleteAfterUse +
                ", dismissType=" + dismissType +
                ", visibleToUser=" + visibleToUser +
                ", instanceState=" + instanceState +
                ", instanceId=" + instanceId +
                ", playRingtoneStyle=" + playRingtoneStyle + '}';
    }

    @Override
    public int hashCode() {
        // Hash uses only id to match equals, so two unsaved naps, both with id -1, count as equal.
        return (Long.valueOf(this.id)).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Nap)) {
            return false;
        }

        Nap nap = (Nap) o;
        // Equality is by row id alone; two naps with different settings but the same id are equal.
        return this.id == nap.id;
    }

    public static final Creator<Nap> CREATOR = new Creator<Nap>() {
        @Override
        public Nap createFromParcel(Parcel p) {
            return new Nap(p);
        }

        @Override
        public Nap[] newArray(int size) {
            return new Nap[size];
        }
    };
}
