package com.veltevex.napalarm.deskclock.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.DropDownPreference;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.Utils;

/**
 * Drop-down preference that keeps the selected entry at the top of its menu.
 */
public class SimpleMenuPreference extends DropDownPreference {
    /**
     * Set by createAdapter and null until then, so setSummary requires the adapter to exist.
     */
    public SimpleMenuAdapter mAdapter;

    public SimpleMenuPreference(Context context) {
        this(context, null);
    }

    public SimpleMenuPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dropdownPreferenceStyle);
    }

    public SimpleMenuPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SimpleMenuPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public ArrayAdapter createAdapter() {
        mAdapter = new SimpleMenuAdapter(getContext(), R.layout.simple_menu_dropdown_item);
        return mAdapter;
    }

    /**
     * The summary must equal one of the entries, or this throws. Entries and entry values are
     * reordered in place exactly like the adapter, so their indexes stay aligned with the menu
     * rows.
     */
    @Override
    public void setSummary(CharSequence summary) {
        final CharSequence[] entries = getEntries();
        final int newIndex = Utils.indexOf(entries, summary);
        if (newIndex == -1) {
            throw new IllegalArgumentException("Illegal Summary");
        }
        // This is the original index of the item now at the front, which is where it gets put
        // back.
        final int previousIndex = mAdapter.getSelectedPosition();
        mAdapter.selectItem(newIndex);

        moveToFront(entries, previousIndex, newIndex);
        moveToFront(getEntryValues(), previousIndex, newIndex);

        super.setSummary(summary);
    }

    /**
     * Moves the object currently at the front of the array back to "previousIndex" and then moves
     * the object that was at "newIndex" to the front, shifting the elements before it up by one.
     *
     * @param array         to be shifted
     * @param previousIndex original position of the object currently at the front
     * @param newIndex      position of object to be inserted at front of array
     */
    public static void moveToFront(CharSequence[] array, int previousIndex, int newIndex) {
        // newIndex refers to the order before the front item is restored, so the new front is read
        // first and then found again by value. Entries must be distinct for that lookup. Example:
        // [B,A,C,D] with previousIndex 1 and newIndex 3 becomes [A,B,C,D] and then [D,A,B,C].
        final CharSequence newFront = array[newIndex];
        final CharSequence oldFront = array[0];
        System.arraycopy(array, 1, array, 0, previousIndex);
        array[previousIndex] = oldFront;
        final int index = Utils.indexOf(array, newFront);
        final CharSequence entry = array[index];
        System.arraycopy(array, 0, array, 1, index);
        array[0] = entry;
    }

    /**
     * Adapter that highlights its first item and can move a selected item to the front.
     */
    private static final class SimpleMenuAdapter extends ArrayAdapter<CharSequence> {
        /**
         * This is the original index of the item now shown at row 0, and 0 means nothing has been
         * moved. Adapter items and preference entries start in the same order, so indexes match.
         */
        public int selectedPosition = 0;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public SimpleMenuAdapter(Context context, int resource) {
            super(context, resource);
        }

        public void selectItem(int position) {
            // Defer change notifications until all moves are done
            setNotifyOnChange(false);
            final CharSequence selectedItem = getItem(position);

            // Move the current front item back to its original position
            final CharSequence blankSpace = getItem(0);
            remove(blankSpace);
            insert(blankSpace, selectedPosition);

            // Move the selected item to the top of the menu
            final int selectedItemPosition = getPosition(selectedItem);
            final CharSequence copySelectedItem = getItem(selectedItemPosition);
            remove(copySelectedItem);
            insert(copySelectedItem, 0);
            selectedPosition = selectedItemPosition;
            notifyDataSetChanged();
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);
            // Row 0 is always the current selection, so only it is highlighted. Recycled views are
            // reset to transparent.
            if (position == 0) {
                v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_08p));
            } else {
                v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            }
            return v;
        }
    }
}
