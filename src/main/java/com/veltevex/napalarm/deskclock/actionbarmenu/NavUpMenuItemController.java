/*
 * Handles the home item id, which the action bar sends for its up arrow, by finishing the
 * activity, so the screen below it in the back stack shows again.
 */
package com.veltevex.napalarm.deskclock.actionbarmenu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The action bar's up arrow: leaves the screen.
 */
public final class NavUpMenuItemController implements MenuItemController {
    private final Activity activity;

    public NavUpMenuItemController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getId() {
        return android.R.id.home;
    }

    @Override
    public void onCreateOptionsItem(Menu menu) {
    }

    @Override
    public void onPrepareOptionsItem(MenuItem item) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        activity.finish();
        return true;
    }
}
