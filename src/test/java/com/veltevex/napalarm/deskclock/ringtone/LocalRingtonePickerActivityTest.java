/*
 * Tests the local ringtone picker against an in-memory content provider registered under the media
 * authority, which answers the MediaStore queries the activity makes. setUp fills it with three
 * tracks and one album, builds the activity, waits for the list to load and lays the RecyclerView
 * out so that its rows have view holders. The helpers click rows, read LocalRingtoneHolder items
 * from the ItemAdapter and call the search listener directly. The tests cover ordering, search
 * across a stop and restart, preview playback, returning a chosen track, and the result of the
 * system document picker.
 */
package com.veltevex.napalarm.deskclock.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.ItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalRingtonePickerActivityTest {

    /** The device's music: an in-memory MediaStore of tracks and albums. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so that setUp can insert rows straight into the database the provider serves; it
         * is replaced each time onCreate runs.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so no file outlives the test.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, mime_type TEXT,"
                    + " duration INTEGER, artist TEXT, album_id INTEGER, is_music INTEGER)");
            db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // Any URI whose path contains albums reads the albums table and every other URI reads
            // audio, so track and album-art lookups share one provider.
            qb.setTables(uri.getPath().contains("albums") ? "albums" : "audio");
            return qb.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended; SQLiteDatabase.insert gives -1 when
            // the row cannot be added.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPath().contains("albums") ? "albums" : "audio", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates and deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private static void addTrack(long id, String title, String artist, long albumId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        // The file path is built from the id, so id 1 becomes /music/1.mp3.
        values.put("_data", "/music/" + id + ".mp3");
        values.put("mime_type", "audio/mpeg");
        values.put("duration", 1000);
        values.put("artist", artist);
        values.put("album_id", albumId);
        values.put("is_music", 1);
        FakeMediaStore.db.insert("audio", null, values);
    }

    private ActivityController<LocalRingtonePickerActivity> controller;
    private LocalRingtonePickerActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Registering under the media authority routes MediaStore URIs to the provider above.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Only track 1 has an album with art, and track 3 has no title; the asserts below expect
        // the order untitled, Evening Rain, Morning Bells.
        addTrack(1, "Morning Bells", "Ann", 5);
        addTrack(2, "Evening Rain", "Bob", 0);
        addTrack(3, null, "Cid", 0);
        ContentValues album = new ContentValues();
        album.put("_id", 5);
        album.put("album_art", "/art/5.jpg");
        FakeMediaStore.db.insert("albums", null, album);

        controller = Robolectric.buildActivity(LocalRingtonePickerActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.ringtone_content);
        // Tracks load off the main thread, so this polls up to 200 times, 20 ms apart, idling the
        // main Looper each time until the adapter has items.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring and laying out at 480 by 2000 px gives every row room, so
        // findViewHolderForAdapterPosition returns a holder for each position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    private LocalRingtoneHolder holder(int position) {
        return (LocalRingtoneHolder) ((ItemAdapter<?>) list.getAdapter()).getItems().get(position);
    }

    private void click(int position, int viewId) {
        shadowOf(Looper.getMainLooper()).idle();
        // Lays the list out again because idling may have rebound it after a data change, which
        // could leave the position without a holder.
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        (viewId == 0 ? row.itemView : row.itemView.findViewById(viewId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String text) {
        // Calls the listener stored in searchMenuItem's queryListener field directly, so no
        // SearchView has to be expanded.
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(activity.searchMenuItem, "queryListener");
        listener.onQueryTextChange(text);
    }

    @Test
    public void theListShowsTheTracksByTitleWithArtistAndAlbumArt() {
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
        assertEquals("Morning Bells", ((TextView) row.itemView.findViewById(R.id.ringtone_title)).getText().toString());
        assertEquals("Ann", ((TextView) row.itemView.findViewById(R.id.ringtone_artist)).getText().toString());
        // Album art is found through album_id: track 1's album 5 has a path, while track 2's album
        // 0 has no row, so its art is null.
        assertEquals("/art/5.jpg", holder(2).getAlbumArt());
        assertNull(holder(1).getAlbumArt());
    }

    @Test
    public void searchNarrowsByTitleAcrossAReturnAndClearingBringsAllBack() {
        // Running AsyncTask work on the calling thread makes the filtered list ready without
        // polling; the reset at the end restores the executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Upper-case RAIN still matches Evening Rain, so the filter ignores case.
        search("RAIN");
        // The filter must survive a full pause, stop, restart and resume cycle.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Evening Rain", holder(0).getTitle());
        // An empty query brings back all three tracks by the next resume.
        search("");
        controller.pause().resume();
        assertEquals(3, list.getAdapter().getItemCount());
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void playStartsThePreviewAndAnotherTrackTakesItOver() {
        click(1, R.id.ringtone_play);
        assertTrue(holder(1).isPlaying());
        // Starting a second preview stops the first and clears its selection, and
        // activity.playingUri follows the track now playing.
        click(2, R.id.ringtone_play);
        assertFalse(holder(1).isPlaying());
        assertFalse(holder(1).isSelected());
        assertTrue(holder(2).isPlaying());
        assertEquals(holder(2).getUri(), activity.playingUri);
        // Tapping play on the track that is playing stops it.
        click(2, R.id.ringtone_play);
        assertFalse(holder(2).isPlaying());
    }

    @Test
    public void choosingATrackReturnsItsUri() {
        // Position 1 holds Evening Rain, track id 2, so the result URI ends in 2.
        click(1, 0);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("lRPA_action_from_in_app_provider", shadow.getResultIntent().getAction());
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "2"), shadow.getResultIntent().getData());
    }

    @Test
    public void theSystemPickersResultComesBackOnlyWithReadPermission() {
        shadowOf(activity).clickMenuItem(R.id.menu_item_open_audio_document);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals("audio/*", request.intent.getType());
        assertEquals(1, request.requestCode);

        Uri picked = Uri.parse("content://documents/audio/7");
        // Without FLAG_GRANT_READ_URI_PERMISSION the result is ignored and the picker stays open.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertFalse(activity.isFinishing());
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertTrue(activity.isFinishing());
        assertEquals("lRPA_action_from_android_provider", shadowOf(activity).getResultIntent().getAction());
        assertEquals(picked, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void upLeavesTheScreen() {
        assertNotNull(activity.getSupportActionBar());
        // android.R.id.home is the Up button of the support action bar checked above.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
