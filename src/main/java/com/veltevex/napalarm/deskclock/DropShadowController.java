/*
 * The constructor registers a scroll listener on the list and sets the shadow at once, so the
 * shadow is right before the first scroll. Each scroll checks it again. stop removes the listener
 * and must be called to end the updates.
 */
package com.veltevex.napalarm.deskclock;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the drop shadow under the action bar while the list is scrolled away from its top.
 */
public final class DropShadowController {
    private final View dropShadowView;
    private final RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            update();
        }
    };

    public DropShadowController(View dropShadowView, RecyclerView recyclerView) {
        this.dropShadowView = dropShadowView;
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        update();
    }

    public void stop() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    private void update() {
        // canScrollVertically(-1) is true while there is content above, that is, while the list is
        // not at its top; INVISIBLE keeps the shadow's space in the layout.
        dropShadowView.setVisibility(recyclerView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
    }
}
