/*
 * Robolectric tests that drive the DeskClock timer page through its real views and check the
 * results against the shared DataModel.instance. The setup view sets a length, the fab starts,
 * pauses, resumes and resets, the right button opens the setup for another timer, the left button
 * cancels or deletes, and the saved-timer list offers earlier lengths. Time passes only when the
 * main looper's clock is advanced. Every click advances it by a second, so the expected countdown
 * texts include that second. The helpers find the page of the pager's current item by matching
 * view tags against timer ids.
 */
package com.veltevex.napalarm.deskclock.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.DeskClock;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.data.Timer;
import com.veltevex.napalarm.deskclock.timer.saved.SavedTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerTextFragmentTest {
    private ActivityController<DeskClock> controller;
    private DeskClock activity;
    private TimerTextSetupView setup;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so data loads finish before the
        // assertions that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Set before buildActivity, so the activity sees it when it is created.
        DataModel.instance.markIntroShown();
        controller = Robolectric.buildActivity(DeskClock.class).setup();
        activity = controller.get();
        setup = activity.findViewById(R.id.timer_setup);
        // Lets work posted during setup run before a test begins.
        idle(1);
    }

    @After
    public void tearDown() {
        // Takes the activity through its whole teardown so nothing it started is left for the next
        // test.
        controller.pause().stop().destroy();
        ShadowPausedAsyncTask.reset();
    }

    private void idle(int seconds) {
        // idleFor moves the looper's clock forward and runs everything due in that span, which is
        // what makes a running timer's shown time tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private View fab() {
        return activity.findViewById(R.id.fab);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The extra second counts against a running timer: starting a 6 s timer through click
        // leaves 0:00:05 shown.
        idle(1);
    }

    private void start(int hours, int minutes, int seconds) {
        setup.setTime(hours, minutes, seconds);
        click(R.id.fab);
    }

    private String shownTime() {
        View timerView = activity.findViewById(R.id.timer_view);
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.vertical_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pager children need not be in item order, so the page is found by its tag matching
            // the current timer's id. If no page matches, the timer_view's toString() is returned,
            // which fails any time comparison.
            if ((Integer) page.getTag() == DataModel.instance.getTimers().get(pager.getCurrentItem()).getId()) {
                return ((TextView) page.findViewById(R.id.timer_time)).getText().toString();
            }
        }
        return timerView.toString();
    }

    private Timer current() {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.vertical_view_pager);
        return DataModel.instance.getTimers().get(pager.getCurrentItem());
    }

    @Test
    public void aStartedTimerCountsDownPausesResumesAndExpires() {
        // The fab stays hidden while the setup holds no time and shows once a length is entered.
        assertEquals(View.INVISIBLE, fab().getVisibility());
        setup.setTime(0, 0, 6);
        assertEquals(View.VISIBLE, fab().getVisibility());
        click(R.id.fab);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timer_view).getVisibility());
        assertEquals(Timer.State.RUNNING, current().getState());
        idle(1);
        // Trace: 6 s, minus 1 s in click, minus 1 s here, leaves 0:00:04.
        assertEquals("0:00:04", shownTime());

        click(R.id.fab);
        assertEquals(Timer.State.PAUSED, current().getState());
        idle(3);
        // While paused, three seconds pass with no change in the shown time.
        assertEquals("0:00:04", shownTime());
        click(R.id.fab);
        assertEquals(Timer.State.RUNNING, current().getState());
        // The resume click's own idle second takes 4 down to 3.
        assertEquals("0:00:03", shownTime());

        idle(4);
        // With 3 s left, idling 4 s passes zero. The next fab click resets the timer, and the full
        // 0:00:06 shows again.
        assertEquals(Timer.State.EXPIRED, current().getState());
        click(R.id.fab);
        assertEquals(Timer.State.RESET, current().getState());
        assertEquals("0:00:06", shownTime());
    }

    @Test
    public void addOpensTheSetupAndEachTimerGetsAPageDot() {
        start(0, 1, 30);
        // With one timer, no page dots are shown; they appear only with two or more.
        assertEquals(View.GONE, activity.findViewById(R.id.page_indicator0).getVisibility());
        click(R.id.right_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timer_setup).getVisibility());
        // While the setup is opened over existing timers, the left button offers cancel.
        assertEquals(activity.getString(R.string.timer_cancel), ((Button) activity.findViewById(R.id.left_button)).getText().toString());
        start(0, 0, 10);
        assertEquals(2, DataModel.instance.getTimers().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_indicator0).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_indicator1).getVisibility());

        click(R.id.left_button);
        // The left button now removes a timer: the count drops from 2 to 1, and the dots hide
        // again.
        assertEquals(1, DataModel.instance.getTimers().size());
        assertEquals(View.GONE, activity.findViewById(R.id.page_indicator0).getVisibility());

        // The setup, slid away above, shows again when a return asks for it.
        controller.pause().stop();
        // The setup intent is added before restart. On resume, the setup group is shown in full,
        // with alpha 1 and no offset, although it had been slid away.
        activity.getIntent().putExtras(TimerTextFragment.createSetupIntent(activity));
        controller.restart().resume();
        View setupGroup = activity.findViewById(R.id.setup_view_group);
        assertEquals(1f, setupGroup.getAlpha(), 0f);
        assertEquals(0f, setupGroup.getTranslationY(), 0f);
    }

    private List<Long> savedLengths() {
        List<Long> lengths = new ArrayList<>();
        for (SavedTimer timer : DataModel.instance.getSavedTimers()) {
            lengths.add(timer.getLength());
        }
        return lengths;
    }

    @Test
    public void theSavedListKeepsOneEntryPerLengthNewestFirstAcrossRestarts() {
        start(0, 1, 30);
        click(R.id.right_button);
        start(0, 0, 10);
        click(R.id.right_button);
        start(0, 0, 20);
        click(R.id.right_button);
        // Lengths started: 90 s, 10 s, 20 s and 10 s again. The repeat moves 10 s to the front
        // instead of adding a second entry.
        start(0, 0, 10);
        // A return reloads the list, which already holds each length once.
        controller.pause().stop().restart().resume();
        idle(1);
        click(R.id.right_button);
        // Expected newest first in milliseconds: 10 s, 20 s, then 1 min 30 s = 90 000 ms.
        assertEquals(List.of(10_000L, 20_000L, 90_000L), savedLengths());

        RecyclerView list = activity.findViewById(R.id.saved_timer_list);
        // Laying out the list creates its view holders, so rows can be found by adapter position.
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("00h 00m 20s", ((TextView) row.findViewById(R.id.saved_timer_time)).getText().toString()
                .replaceAll("[\u2066-\u2069\u200e\u200f\u202a-\u202e]", ""));
        row.findViewById(R.id.saved_timer_time).performClick();
        // Tapping a saved row loads its length, 20 000 ms, into the setup.
        assertEquals(20_000L, setup.getTimeInMillis());

        // init reloads the model; the same list afterwards shows that it was stored, not only kept
        // in memory.
        DataModel.instance.init(RuntimeEnvironment.getApplication());
        assertEquals(List.of(10_000L, 20_000L, 90_000L), savedLengths());

        // Deletes the row at position 0, the 10 s entry. The reload then shows the deletion
        // persisted.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.saved_timer_delete).performClick();
        idle(1);
        assertEquals(2, list.getAdapter().getItemCount());
        DataModel.instance.init(RuntimeEnvironment.getApplication());
        assertEquals(List.of(20_000L, 90_000L), savedLengths());
    }

    @Test
    public void aTimerMadeToBeDeletedAfterUseGoesWhenReset() {
        // A 1000 ms timer added with true as the third argument. Two seconds of idle are enough
        // for it to expire.
        Timer timer = DataModel.instance.addTimer(1000, "", true);
        DataModel.instance.startTimer(timer);
        idle(2);
        assertTrue(DataModel.instance.getTimer(timer.getId()).isExpired());
        // For this timer, reset deletes it, so a lookup of its id afterwards gives null.
        DataModel.instance.resetOrDeleteTimer(DataModel.instance.getTimer(timer.getId()), R.string.label_deskclock);
        assertEquals(null, DataModel.instance.getTimer(timer.getId()));
    }
}
