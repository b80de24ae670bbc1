/*
 * A controller adds its item to the menu, updates it before the menu is shown and handles its
 * selection; OptionsMenuManager pairs items with controllers through getId.
 */
package com.veltevex.napalarm.deskclock.actionbarmenu;

import android.view.Menu;
import android.view.MenuItem;

/**
 * One item of an activity's options menu.
 */
public interface MenuItemController {
    int getId();

    void onCreateOptionsItem(Menu menu);

    void onPrepareOptionsItem(MenuItem item);

    boolean onOptionsItemSelected(MenuItem item);
}
