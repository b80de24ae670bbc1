/*
 * The one shared factory builds, for a given activity, the controllers that every screen's menu
 * starts with. Here that is a single anonymous controller for the settings item, which opens
 * SettingsActivity from that activity.
 */
package com.veltevex.napalarm.deskclock.actionbarmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.settings.SettingsActivity;

/**
 * The menu items that every screen's options menu holds: the settings entry.
 */
public final class MenuItemControllerFactory {
    public static final MenuItemControllerFactory INSTANCE = new MenuItemControllerFactory();

    private MenuItemControllerFactory() {
    }

    public MenuItemController[] buildMenuItemControllers(final Activity activity) {
        // Builds a new array on each call, so each activity's controllers refer to that activity
        // alone.
        return new MenuItemController[]{new MenuItemController() {
            @Override
            public int getId() {
                return R.id.menu_item_settings;
            }

            @Override
            public void onCreateOptionsItem(Menu menu) {
                // SHOW_AS_ACTION_NEVER keeps the entry in the overflow menu instead of on the
                // action bar.
                menu.add(0, getId(), 0, R.string.menu_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            @Override
            public void onPrepareOptionsItem(MenuItem item) {
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                // Returning true tells the manager that the selection is consumed.
                return true;
            }
        }};
    }
}
