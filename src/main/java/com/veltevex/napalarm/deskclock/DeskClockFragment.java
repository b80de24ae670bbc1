/*
 * The fragment receives the fab and button clicks from DeskClock through the on... callbacks.
 * These are all empty here, so a subclass overrides only the ones it uses. It asks for a redraw by
 * calling updateFab with a bit set built from the constants below. DeskClock decodes those bits
 * and calls back into onUpdateFab, onMorphFab or onUpdateFabButtons, so the fragment always paints
 * the views itself.
 */
package com.veltevex.napalarm.deskclock;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Button;
import android.widget.ImageView;

import com.veltevex.napalarm.deskclock.uidata.UiDataModel;

/**
 * A tab of {@link DeskClock}: it decides what the activity's fab and its left and right buttons
 * show and do.
 */
public abstract class DeskClockFragment extends Fragment {
    /** Sets the fab to the tab's state at once. */
    public static final int FAB_IMMEDIATE = 1;
    /** Sets the fab to the tab's state with its drawable's animation. */
    public static final int FAB_MORPH = 3;
    /**
     * The low two bits name the fab update. Morph includes the immediate bit, so masking with 3
     * tells the two apart: FAB_IMMEDIATE & 3 gives 1, and FAB_MORPH & 3 gives 3.
     */
    private static final int FAB_MASK = 3;
    /** Sets the left and right buttons to the tab's state. */
    public static final int BUTTONS_IMMEDIATE = 8;
    /** The buttons take no clicks until the next update. */
    public static final int BUTTONS_DISABLE = 32;
    /** Sets the fab and the buttons to the tab's state at once. */
    public static final int FAB_AND_BUTTONS_IMMEDIATE = 64;
    /** Hides the fab and the buttons while the tab changes its view. */
    public static final int FAB_AND_BUTTONS_HIDE = 128;

    /** A fragment of the tab {@code tab}; the timers are the only one. */
    public DeskClockFragment(UiDataModel.Tab tab) {
    }

    public void onUpdateFab(ImageView fab) {
    }

    public void onMorphFab(ImageView fab) {
    }

    public void onUpdateFabButtons(Button left, Button right) {
    }

    public void onFabClick(ImageView fab) {
    }

    public void onLeftButtonClick(Button left) {
    }

    public void onRightButtonClick(Button right) {
    }

    public void onHideKeyboard() {
    }

    /** Asks the activity to bring its fab and buttons up to date, as {@code updateTypes} says. */
    public final void updateFab(int updateTypes) {
        final Activity activity = getActivity();
        // Outside a DeskClock, or while detached and getActivity returns null, the request is
        // dropped.
        if (activity instanceof DeskClock) {
            ((DeskClock) activity).updateFab(updateTypes);
        }
    }

    static boolean isFabUpdate(int updateTypes) {
        // True for either fab bit or for FAB_AND_BUTTONS_IMMEDIATE; for example, 64 passes on the
        // second test alone.
        return (updateTypes & FAB_MASK) != 0 || (updateTypes & FAB_AND_BUTTONS_IMMEDIATE) != 0;
    }

    static boolean isFabMorph(int updateTypes) {
        // True only when both low bits are set; FAB_IMMEDIATE gives 1 & 3 = 1, which is not 3.
        return (updateTypes & FAB_MASK) == FAB_MORPH;
    }
}
