/*
 * Maps content URIs of the clock authority onto the two tables. There are five routes: each table
 * as a whole, one row of each table by its last path segment, and a read-only left join of naps to
 * instances. query builds the table expression for the route. Every write notifies both its own
 * URI and the join URI, so cursors on either reload.
 */
package com.veltevex.napalarm.deskclock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import static com.veltevex.napalarm.deskclock.provider.ClockDatabaseHelper.INSTANCES_TABLE_NAME;
import static com.veltevex.napalarm.deskclock.provider.ClockDatabaseHelper.NAPS_TABLE_NAME;

/**
 * Serves the naps and nap instances of {@link ClockContract}.
 */
public class ClockProvider extends ContentProvider {
    private static final int NAPS = 1;
    private static final int NAPS_ID = 2;
    private static final int INSTANCES = 3;
    private static final int INSTANCES_ID = 4;
    private static final int NAPS_WITH_INSTANCES = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ClockContract.AUTHORITY, "naps", NAPS);
        // The wildcard matches any segment, and item routes read that segment as the row id.
        MATCHER.addURI(ClockContract.AUTHORITY, "naps/*", NAPS_ID);
        MATCHER.addURI(ClockContract.AUTHORITY, "nap_instances", INSTANCES);
        MATCHER.addURI(ClockContract.AUTHORITY, "nap_instances/*", INSTANCES_ID);
        MATCHER.addURI(ClockContract.AUTHORITY, "naps_with_instances", NAPS_WITH_INSTANCES);
    }

    private ClockDatabaseHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new ClockDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case NAPS_WITH_INSTANCES:
                // The left outer join keeps naps that have no instance, with nulls in the instance
                // columns.
                qb.setTables(NAPS_TABLE_NAME + " LEFT OUTER JOIN " + INSTANCES_TABLE_NAME + " ON ("
                        + NAPS_TABLE_NAME + "._id = " + INSTANCES_TABLE_NAME + ".nap_alarm_id)");
                break;
            default:
                // table() throws IllegalArgumentException for a URI that matches no route.
                qb.setTables(table(uri));
                if (isItem(uri)) {
                    // The item's id is ANDed onto the caller's selection. For example, naps/3 with
                    // "enabled=1" queries "(enabled=1) AND (_id=?)", with "3" appended to the
                    // arguments.
                    selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                    selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                            new String[]{String.valueOf(ContentUris.parseId(uri))});
                }
                break;
        }
        final Cursor cursor = qb.query(openHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor on the queried URI, so a notifyChange on that URI reaches its
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long rowId = openHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and nothing is
        // notified.
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final int count;
        if (isItem(uri)) {
            // For a single row, the caller's where clause and arguments are ignored, and the last
            // path segment alone picks the row.
            count = db.update(table(uri), values, "_id=?", new String[]{uri.getLastPathSegment()});
        } else {
            count = db.update(table(uri), values, where, whereArgs);
        }
        // Observers are notified even when no row changed.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final int count;
        if (isItem(uri)) {
            count = db.delete(table(uri), "_id=?", new String[]{uri.getLastPathSegment()});
        } else {
            // An empty where clause is passed as null, which deletes every row of the table.
            count = db.delete(table(uri), TextUtils.isEmpty(where) ? null : where, whereArgs);
        }
        notifyChange(uri);
        return count;
    }

    private static boolean isItem(Uri uri) {
        final int match = MATCHER.match(uri);
        return match == NAPS_ID || match == INSTANCES_ID;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case NAPS:
            case NAPS_ID:
                return NAPS_TABLE_NAME;
            case INSTANCES:
            case INSTANCES_ID:
                return INSTANCES_TABLE_NAME;
            default:
                // The join URI lands here too, so insert, update and delete on it throw.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        // Any write to either table changes the join, so its observers are told as well.
        getContext().getContentResolver().notifyChange(ClockContract.NapsColumns.CONTENT_WITH_INSTANCES_URI, null);
    }
}
