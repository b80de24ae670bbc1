/*
 * Keeps the search text across menu rebuilds. The constructor restores it from a Bundle under the
 * key "search_query", setQueryText records changes, and each onCreateOptionsItem builds a fresh
 * SearchView filled with the current text. Nothing here writes the text back to a Bundle.
 */
package com.veltevex.napalarm.deskclock.actionbarmenu;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.veltevex.napalarm.R;

/**
 * The search box of the action bar; it keeps the query typed so far.
 */
public final class SearchMenuItemController implements MenuItemController {
    private static final String KEY_QUERY = "search_query";

    private final Context context;
    private final SearchView.OnQueryTextListener queryListener;
    private String queryText = "";

    public SearchMenuItemController(Context context, SearchView.OnQueryTextListener queryListener,
                                    Bundle savedState) {
        this.context = context;
        this.queryListener = queryListener;
        if (savedState != null) {
            // A missing key gives the empty string, the same as a fresh start.
            queryText = savedState.getString(KEY_QUERY, "");
        }
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    @Override
    public int getId() {
        return R.id.menu_item_search;
    }

    @Override
    public void onCreateOptionsItem(Menu menu) {
        final SearchView searchView = new SearchView(context);
        // false sets the text without submitting it as a query.
        searchView.setQuery(queryText, false);
        searchView.setOnQueryTextListener(queryListener);
        menu.add(0, getId(), 0, R.string.menu_search)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    @Override
    public void onPrepareOptionsItem(MenuItem item) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves the selection to others, since the SearchView handles its own
        // input.
        return false;
    }
}
