/*
 * The activity owns the fab and its two buttons but does not decide what they do. It puts the
 * timer fragment in the content frame on a fresh start, routes every click to that fragment, and
 * lets the fragment drive their look through updateFab. The options menu is delegated to an
 * OptionsMenuManager filled with the shared settings item. On a fresh launch the intro activity is
 * started on top while DataModel says the intro has not been shown.
 */
package com.veltevex.napalarm.deskclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.actionbarmenu.MenuItemControllerFactory;
import com.veltevex.napalarm.deskclock.actionbarmenu.OptionsMenuManager;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.intro.NapAlarmIntroActivity;
import com.veltevex.napalarm.deskclock.timer.TimerTextFragment;

/**
 * The app's launcher: the timers with the fab and its two buttons; the intro on a first launch.
 */
public class DeskClock extends BaseActivity {
    private final OptionsMenuManager optionsMenu = new OptionsMenuManager();
    /**
     * The fragment in the content frame, set in onCreate whether it was just added or restored by
     * the fragment manager.
     */
    private DeskClockFragment fragment;
    private ImageView fab;
    private Button leftButton;
    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desk_clock);
        fab = findViewById(R.id.fab);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
        // Registers only the settings item, so the menu holds that one entry.
        optionsMenu.addMenuItemControllers(MenuItemControllerFactory.INSTANCE.buildMenuItemControllers(this));

        // Only on a fresh start; after a restore the fragment manager has already recreated the
        // fragment, and replacing it would lose that fragment's state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.desk_clock_content, new TimerTextFragment())
                    .commit();
            // Runs the transaction at once, so that findFragmentById below finds the new fragment
            // instead of null.
            getFragmentManager().executePendingTransactions();
        }
        // The cast requires whatever sits in the content frame to be a DeskClockFragment.
        fragment = (DeskClockFragment) getFragmentManager().findFragmentById(R.id.desk_clock_content);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners read the fragment field when clicked, so they follow whatever
                // fragment onCreate found.
                fragment.onFabClick(fab);
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onLeftButtonClick(leftButton);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onRightButtonClick(rightButton);
            }
        });

        // Skipped after a restore, so rotating the screen does not start the intro a second time.
        if (savedInstanceState == null && !DataModel.instance.isIntroShown()) {
            startActivity(new Intent(this, NapAlarmIntroActivity.class));
        }
    }

    @Override
    protected void onPause() {
        // The fragment hides its keyboard before the activity pauses.
        fragment.onHideKeyboard();
        super.onPause();
    }

    /** Brings the fab and the buttons up to date with the fragment, as {@code updateTypes} says. */
    public void updateFab(int updateTypes) {
        // A call that comes before onCreate has set the fragment updates nothing.
        if (fragment == null) {
            return;
        }
        // Hiding comes first, and the later steps can still update the fab and buttons in the same
        // call.
        if ((updateTypes & DeskClockFragment.FAB_AND_BUTTONS_HIDE) != 0) {
            fab.setVisibility(View.INVISIBLE);
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        }
        // A morph takes precedence over a plain update: FAB_MORPH (3) passes both checks because
        // its bits overlap FAB_MASK, but only onMorphFab runs.
        if (DeskClockFragment.isFabMorph(updateTypes)) {
            fragment.onMorphFab(fab);
        } else if (DeskClockFragment.isFabUpdate(updateTypes)) {
            fragment.onUpdateFab(fab);
        }
        // Either button flag refreshes both buttons together.
        if ((updateTypes & (DeskClockFragment.BUTTONS_IMMEDIATE | DeskClockFragment.FAB_AND_BUTTONS_IMMEDIATE)) != 0) {
            fragment.onUpdateFabButtons(leftButton, rightButton);
        }
        // Disabling only turns off clicks; visibility and text stay as the fragment set them.
        if ((updateTypes & DeskClockFragment.BUTTONS_DISABLE) != 0) {
            leftButton.setClickable(false);
            rightButton.setClickable(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A menu item that no controller consumes falls through to the default handling.
        return optionsMenu.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
