/*
 * Controllers are kept in the order they are added. Creating the menu asks each one to add its
 * item. Preparing it finds each item by id and passes it to its controller. A selection goes to
 * the controllers whose id matches until one of them consumes it.
 */
package com.veltevex.napalarm.deskclock.actionbarmenu;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds an options menu from its item controllers and hands each item's events to its own.
 */
public final class OptionsMenuManager {
    private final List<MenuItemController> controllers = new ArrayList<>();

    public OptionsMenuManager addMenuItemControllers(MenuItemController[] menuItemControllers) {
        // Adds to the existing list, so adding the same controllers twice registers them twice.
        controllers.addAll(Arrays.asList(menuItemControllers));
        return this;
    }

    public void onCreateOptionsMenu(Menu menu) {
        for (MenuItemController controller : controllers) {
            controller.onCreateOptionsItem(menu);
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        for (MenuItemController controller : controllers) {
            final MenuItem item = menu.findItem(controller.getId());
            // A controller whose item is not in the menu is skipped.
            if (item != null) {
                controller.onPrepareOptionsItem(item);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        for (MenuItemController controller : controllers) {
            // The id is checked first, so only matching controllers are asked; returning false
            // lets the activity fall back to its own handling.
            if (controller.getId() == item.getItemId() && controller.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
