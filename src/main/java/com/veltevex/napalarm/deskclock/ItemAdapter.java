/*
 * Each item holder reports a view type. withViewTypes maps view types to a factory and a click
 * listener, onCreateViewHolder builds a holder from that factory and hands it the listener, and
 * onBindViewHolder passes the item to bind. Items keep a reference to the adapter they were added
 * to, which lets an item ask for its own rebind through notifyItemChanged. Every view type in the
 * list must be registered before the list is shown, since the factory for that type is what
 * creates its view.
 */
package com.veltevex.napalarm.deskclock;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of {@link ItemHolder}s, each shown by the {@link ItemViewHolder} that the
 * factory registered for its view type makes.
 */
public class ItemAdapter<T extends ItemAdapter.ItemHolder> extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    public interface OnItemClickedListener {
        void onItemClicked(ItemViewHolder<?> viewHolder, int id);
    }

    /**
     * Keyed by view type; a later withViewTypes call for the same type replaces both of its
     * entries.
     */
    private final SparseArray<ItemViewHolder.Factory> factoriesByViewType = new SparseArray<>();
    private final SparseArray<OnItemClickedListener> listenersByViewType = new SparseArray<>();
    /**
     * The adapter's own copy of the list, null until setItems or addItem gives it one.
     */
    private List<T> items;

    public void withViewTypes(ItemViewHolder.Factory factory, OnItemClickedListener listener,
                                     int... viewTypes) {
        for (int viewType : viewTypes) {
            factoriesByViewType.put(viewType, factory);
            listenersByViewType.put(viewType, listener);
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> itemList) {
        // Copies the list, so later changes to the caller's list do not reach the adapter without
        // a notify; passing null clears it.
        items = itemList == null ? null : new ArrayList<>(itemList);
        if (items != null) {
            for (T item : items) {
                // Each item learns its adapter so that notifyItemChanged can find its position.
                item.adapter = this;
            }
        }
        // A full refresh, because the new list may differ anywhere.
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        if (items == null) {
            // The first addItem on an empty adapter starts a new list.
            items = new ArrayList<>();
        }
        item.adapter = this;
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(T item) {
        // indexOf uses equals; an item not in the list, or an adapter with no list, is ignored.
        final int index = items == null ? -1 : items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, which is 0 while the list is null.
        return items.get(position).getViewType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder<?> holder = factoriesByViewType.get(viewType).createViewHolder(parent, viewType);
        // The listener is set once, when the holder is made, and holders are reused only for the
        // same view type.
        holder.listener = listenersByViewType.get(viewType);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        viewHolder.bindItemView(items.get(position));
    }

    /**
     * One item of the adapter: its data.
     */
    public abstract static class ItemHolder<T> {
        public final T item;
        /**
         * Set by the adapter when the item is added, and null until then.
         */
        ItemAdapter adapter;

        public ItemHolder(T item, long id) {
            this.item = item;
        }

        public abstract int getViewType();

        /** Rebinds the view that shows this item. */
        @SuppressWarnings("unchecked")
        public final void notifyItemChanged() {
            // Does nothing while the item is in no adapter or no longer in its list; the position
            // is found when called, so it stays right after inserts and removals.
            if (adapter != null && adapter.items != null) {
                final int index = adapter.items.indexOf(this);
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Shows an {@link ItemHolder} and reports clicks on its views.
     */
    public abstract static class ItemViewHolder<T extends ItemHolder> extends RecyclerView.ViewHolder {
        private T itemHolder;
        /**
         * Set by onCreateViewHolder from the listener registered for the view type, or null when
         * none was registered.
         */
        private OnItemClickedListener listener;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public final T getItemHolder() {
            return itemHolder;
        }

        final void bindItemView(T holder) {
            // Stored before bind so that getItemHolder already returns it inside bind.
            itemHolder = holder;
            bind(holder);
        }

        /** Shows {@code holder}; a view that shows nothing of it keeps this. */
        public void bind(T holder) {
        }

        public final void notifyItemClicked(int id) {
            // With no listener registered, the click is dropped.
            if (listener != null) {
                listener.onItemClicked(this, id);
            }
        }

        public interface Factory {
            ItemViewHolder<?> createViewHolder(ViewGroup parent, int viewType);
        }
    }
}
