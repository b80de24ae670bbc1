/*
 * Creates the SQLite file naps.db on first open, with a naps table and an instances table that
 * points at it, then seeds three naps. ClockProvider reads and writes both tables through the
 * package-private table-name constants.
 */
package com.veltevex.napalarm.deskclock.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The naps and their instances, with the columns of Nap.PROJECTION and NapInstance.PROJECTION.
 */
class ClockDatabaseHelper extends SQLiteOpenHelper {
    static final String NAPS_TABLE_NAME = "nap_table";
    static final String INSTANCES_TABLE_NAME = "nap_instance_table";

    private static final int VERSION = 1;

    ClockDatabaseHelper(Context context) {
        // SQLiteOpenHelper runs onCreate only when the file does not exist yet.
        super(context, "naps.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + NAPS_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "hour INTEGER NOT NULL,"
                + "minutes INTEGER NOT NULL,"
                + "enabled INTEGER NOT NULL DEFAULT 0,"
                + "vibrate INTEGER NOT NULL DEFAULT 1,"
                + "label TEXT NOT NULL DEFAULT '',"
                + "ringtone TEXT,"
                + "delete_after_use INTEGER NOT NULL DEFAULT 0,"
                + "dismiss_type INTEGER NOT NULL DEFAULT 0,"
                + "visible_to_user INTEGER NOT NULL DEFAULT 1,"
                + "play_ringtone_type INTEGER NOT NULL DEFAULT 1);");
        // nap_alarm_id links an instance to its nap, and the cascade clauses carry a nap's updates
        // and deletes over to its instances. nap_alarm_state starts at 0, which is
        // SCHEDULED_STATE.
        db.execSQL("CREATE TABLE " + INSTANCES_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "year INTEGER NOT NULL,"
                + "month INTEGER NOT NULL,"
                + "day INTEGER NOT NULL,"
                + "hour INTEGER NOT NULL,"
                + "minutes INTEGER NOT NULL,"
                + "label TEXT NOT NULL DEFAULT '',"
                + "vibrate INTEGER NOT NULL DEFAULT 0,"
                + "ringtone TEXT,"
                + "nap_alarm_id INTEGER REFERENCES " + NAPS_TABLE_NAME + "(_id) ON UPDATE CASCADE ON DELETE CASCADE,"
                + "nap_alarm_state INTEGER NOT NULL DEFAULT 0,"
                + "nap_dismiss_type INTEGER NOT NULL DEFAULT 0,"
                + "play_ringtone_type INTEGER NOT NULL DEFAULT 1);");

        // The naps a new install starts with: 20 minutes by swipe, 45 minutes by shake and
        // 1 hour 30 by smile.
        insertNap(db, 0, 20, 0);
        insertNap(db, 0, 45, 1);
        insertNap(db, 1, 30, 2);
    }

    private static void insertNap(SQLiteDatabase db, int hour, int minutes, int dismissType) {
        final ContentValues values = new ContentValues();
        // Only hour, minutes and dismiss type are set. Every other column takes its default, so a
        // seeded nap starts disabled, vibrating, unlabelled, with no ringtone and
        // play_ringtone_type 1.
        values.put("hour", hour);
        values.put("minutes", minutes);
        values.put("dismiss_type", dismissType);
        db.insert(NAPS_TABLE_NAME, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
