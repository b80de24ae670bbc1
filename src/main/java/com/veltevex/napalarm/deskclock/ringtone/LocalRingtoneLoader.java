/*
 * Loads the device's music tracks from MediaStore in the background as list items for the local
 * ringtone picker, then fills in their album art paths. loadInBackground runs two queries. The
 * audio query, limited to music and sorted by title, produces one LocalRingtoneHolder per row and
 * collects positive album ids. The albums query for those ids then sets the art path on every
 * holder with a matching album id. onStartLoading forces a fresh load each time loading starts.
 */
package com.veltevex.napalarm.deskclock.ringtone;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.veltevex.napalarm.deskclock.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalRingtoneLoader extends AsyncTaskLoader<List<ItemAdapter.ItemHolder<Uri>>> {

    public final ContentResolver contentResolver;

    public LocalRingtoneLoader(Context context) {
        super(context);
        contentResolver = context.getContentResolver();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // The loader keeps no copy of an earlier result, so every start runs both queries again.
        forceLoad();
    }

    @Override
    public List<ItemAdapter.ItemHolder<Uri>> loadInBackground() {

        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM_ID
        };

        // Only rows flagged as music are returned, which leaves out other audio such as
        // notification sounds.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";

        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        // query can return null. In that case no holders are built, albumIds stays empty, and an
        // empty list is returned.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
                null, sortOrder);

        List<ItemAdapter.ItemHolder<Uri>> holders = new ArrayList<>();
        List<String> albumIds = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // audio id
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    // The item's uri is the track's content uri. For example, id 42 gives
                    // EXTERNAL_CONTENT_URI with /42 appended.
                    Uri localRingtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    // audio's title
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    // audio's file path
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // audio's mime type
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    // duration
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // artists
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    long album_id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    // Album ids of zero or below are not collected, so those tracks never get
                    // album art.
                    if (album_id > 0) {
                        // Remember the album id to look up its album art below.
                        albumIds.add(album_id + "");
                    }

                    // Each row becomes one holder, added in the title order of the cursor.
                    LocalRingtoneHolder holder = new LocalRingtoneHolder(id, localRingtoneUri, title, artist,
                            true, filePath, album_id, duration);
                    holders.add(holder);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Get the album cover.
        if (!albumIds.isEmpty()) {
            // Joins the ids with commas for an SQL IN clause. For example, albums 7, 7 and 12 give
            // "7,7,12"; duplicates are kept, and IN tolerates them.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < albumIds.size(); i++) {
                if (i == 0) {
                    stringBuilder.append(albumIds.get(i));
                } else {
                    stringBuilder.append("," + albumIds.get(i));
                }
            }
            // One query fetches the art path for all collected albums at once. The ids are written
            // into the selection, so no selection args are passed.
            Cursor imgCursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + " IN (" + stringBuilder.toString() + ")",
                    null, null);

            if (imgCursor != null) {
                // column indexes of the album cursor.
                final int ID =
                        imgCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
                final int ALBUM_ART =
                        imgCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);

                // For each album row with a non-empty art path, every holder is scanned, so all
                // tracks that share an album get the same path. The work grows with albums times
                // tracks.
                if (imgCursor.moveToFirst()) {
                    do {
                        long albumId = imgCursor.getLong(ID);
                        String albumArt = imgCursor.getString(ALBUM_ART);

                        if (!TextUtils.isEmpty(albumArt)) {
                            for (int i = 0; i < holders.size(); i++) {
                                // This cast holds because every item added to holders above is a
                                // LocalRingtoneHolder.
                                LocalRingtoneHolder holder = (LocalRingtoneHolder) holders.get(i);
                                if (holder.getAlbumId() == albumId) {
                                    holder.setAlbumArt(albumArt);
                                }
                            }
                        }
                    } while (imgCursor.moveToNext());
                }
                imgCursor.close();
            }

        }

        // Holders whose album had no row, or an empty art path, keep albumArt as null.
        return holders;
    }

}
