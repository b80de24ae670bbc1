/*
 * Adds an overflow item that launches the system document picker for audio. The activity receives
 * the chosen document in onActivityResult under REQUEST_CODE and must handle it there.
 */
package com.veltevex.napalarm.deskclock.actionbarmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.veltevex.napalarm.R;

/**
 * Opens the system's audio picker; its pick comes back to the activity as request code 1.
 */
public final class OpenAudioDocumentMenuItemController implements MenuItemController {
    public static final int REQUEST_CODE = 1;

    private final Activity activity;

    public OpenAudioDocumentMenuItemController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getId() {
        return R.id.menu_item_open_audio_document;
    }

    @Override
    public void onCreateOptionsItem(Menu menu) {
        menu.add(0, getId(), 0, R.string.menu_open_audio_document)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public void onPrepareOptionsItem(MenuItem item) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("audio/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // The result comes back to the activity, not to this controller.
        activity.startActivityForResult(intent, REQUEST_CODE);
        return true;
    }
}
