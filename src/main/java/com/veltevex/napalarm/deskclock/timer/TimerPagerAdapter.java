/*
 * Feeds a ViewPager one plain view per timer from DataModel. Each page is tagged with its timer
 * id, so updateTime can find that timer again and redraw its remaining time. The TimerListener
 * callbacks call notifyDataSetChanged, and getItemPosition returning POSITION_NONE makes the pager
 * rebuild every page.
 */
package com.veltevex.napalarm.deskclock.timer;

import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.data.Timer;
import com.veltevex.napalarm.deskclock.data.TimerListener;

import java.util.Locale;

/**
 * A page per timer, showing its remaining time.
 */
public class TimerPagerAdapter extends PagerAdapter implements TimerListener {
    private ViewGroup pager;

    /** The pages are plain views: no fragment of {@code fragmentManager} is needed. */
    public TimerPagerAdapter(FragmentManager fragmentManager) {
    }

    @Override
    public int getCount() {
        return DataModel.instance.getTimers().size();
    }

    public Timer getTimer(int index) {
        return DataModel.instance.getTimers().get(index);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container is kept so updateTime can walk its attached pages; it stays null until the
        // first page is built.
        pager = container;
        final View page = LayoutInflater.from(container.getContext()).inflate(R.layout.timer_item, container, false);
        final Timer timer = getTimer(position);
        // The id is stored rather than the position, because positions shift when timers are added
        // or removed.
        page.setTag(timer.getId());
        ((TextView) page.findViewById(R.id.timer_time)).setText(format(timer.getRemainingTime()));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * Shows each page's remaining time.
     *
     * @return true while a shown timer is running, paused or expired, so the time needs updating
     */
    public boolean updateTime() {
        boolean running = false;
        if (pager == null) {
            return false;
        }
        // Only pages attached to the pager are updated, not every timer.
        for (int i = 0; i < pager.getChildCount(); i++) {
            final View page = pager.getChildAt(i);
            final Timer timer = DataModel.instance.getTimer((Integer) page.getTag());
            // A page whose timer is gone is skipped until the pager rebuilds.
            if (timer != null) {
                ((TextView) page.findViewById(R.id.timer_time)).setText(format(timer.getRemainingTime()));
                running |= timer.isRunning() || timer.isPaused() || timer.isExpired();
            }
        }
        return running;
    }

    /** @return h:mm:ss, rounded up to the second; negative past the end */
    static String format(long remainingTime) {
        // Positive times round up and negative times round toward zero: 1500 gives 2, -1500 gives
        // -1 and 0 gives 0.
        final long seconds = remainingTime >= 0 ? (remainingTime + 999) / 1000 : -(-remainingTime / 1000);
        final long abs = Math.abs(seconds);
        // For example, 3,661,000 ms formats as 1:01:01, and -1500 ms as -0:00:01.
        return String.format(Locale.getDefault(), "%s%d:%02d:%02d", seconds < 0 ? "-" : "",
                abs / 3600, abs / 60 % 60, abs % 60);
    }

    @Override
    public void timerAdded(Timer timer) {
        notifyDataSetChanged();
    }

    @Override
    public void timerUpdated(Timer before, Timer after) {
        notifyDataSetChanged();
    }

    @Override
    public void timerRemoved(Timer timer) {
        notifyDataSetChanged();
    }
}
