/*
 * Drives the intro activity's view pager under Robolectric. It checks the page order and titles,
 * the next, done and skip buttons, and the demo each action button opens. It also checks the
 * camera permission flow before the smile demo and that the launcher shows the intro only once.
 * Pages are changed without animation and the main looper is idled, so each page's fragment view
 * exists before it is read.
 */
package com.veltevex.napalarm.deskclock.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.DeskClock;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.intro.demo.DemoShakeActivity;
import com.veltevex.napalarm.deskclock.intro.demo.DemoSmileActivity;
import com.veltevex.napalarm.deskclock.intro.demo.DemoSwipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NapAlarmIntroActivityTest {

    /**
     * setup takes the activity to the resumed state.
     */
    private NapAlarmIntroActivity start() {
        return Robolectric.buildActivity(NapAlarmIntroActivity.class).setup().get();
    }

    private void showPage(NapAlarmIntroActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.intro_pager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View currentPage(NapAlarmIntroActivity activity) {
        ViewPager pager = activity.findViewById(R.id.intro_pager);
        // getItem must return the fragment that is already shown; a fragment made afresh would
        // have no view, and findViewById on it would fail.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private String title(NapAlarmIntroActivity activity) {
        return ((TextView) currentPage(activity).findViewById(R.id.intro_title)).getText().toString();
    }

    @Test
    public void sevenPagesInOrderWithNextAndDone() {
        NapAlarmIntroActivity activity = start();
        int[] titles = {R.string.intro_welcome_title, R.string.intro_alarm_title, R.string.intro_nap_title,
                R.string.intro_swipe_title, R.string.intro_smile_title, R.string.intro_shake_title,
                R.string.intro_final_title};
        ViewPager pager = activity.findViewById(R.id.intro_pager);
        assertEquals(7, pager.getAdapter().getCount());
        // Starting the intro is enough to mark it as shown.
        assertTrue(DataModel.instance.isIntroShown());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertEquals(activity.getString(titles[i]), title(activity));
            boolean last = i == titles.length - 1;
            // Next shows on every page but the last, and done shows only on the last.
            assertEquals(last ? View.GONE : View.VISIBLE, activity.findViewById(R.id.intro_next).getVisibility());
            assertEquals(last ? View.VISIBLE : View.GONE, activity.findViewById(R.id.intro_done).getVisibility());
            if (!last) {
                activity.findViewById(R.id.intro_next).performClick();
                // One second of looper time lets the page change finish before the next check.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
        }
        // The activity is not finishing before done is clicked, so the finish comes from that
        // click alone.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.intro_done).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSwipeAndShakePagesOpenTheirDemosAndSkipCloses() {
        NapAlarmIntroActivity activity = start();
        // Pages are numbered from 0 in the title order: 3 is swipe, 4 is smile and 5 is shake.
        showPage(activity, 3);
        currentPage(activity).findViewById(R.id.intro_action).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the latest
        // click.
        assertEquals(DemoSwipeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        showPage(activity, 5);
        currentPage(activity).findViewById(R.id.intro_action).performClick();
        assertEquals(DemoShakeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.intro_skip).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSmilePageAsksForTheCameraAndOpensItsDemoOnlyOnAGrant() {
        NapAlarmIntroActivity activity = start();
        showPage(activity, 4);
        View button = currentPage(activity).findViewById(R.id.intro_action);
        button.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The request code checked here is the one the result calls below pass back.
        assertEquals(7777, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The system's permission dialog, and no demo.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The queue is then empty, so no demo was started along with the request.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(7777, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // From here on the shadow holds the permission, which the later click relies on.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(7777, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoSmileActivity.class.getName(), started.getComponent().getClassName());

        button.performClick();
        // With the permission held, a click opens the demo directly instead of asking again.
        assertEquals(DemoSmileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLauncherOpensTheIntroOnlyUntilItIsShown() {
        DeskClock first = Robolectric.buildActivity(DeskClock.class).setup().get();
        // The first launch opens the intro, because it has not been shown yet.
        assertEquals(NapAlarmIntroActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        start();
        DeskClock second = Robolectric.buildActivity(DeskClock.class).setup().get();
        // Once start has shown the intro, a later launch starts nothing.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
