/*
 * Builds a sentence giving the time left, split into hours, minutes and seconds through plural
 * resources.
 */
package com.veltevex.napalarm.deskclock.data;

import android.content.Context;

import com.veltevex.napalarm.R;

public final class TimerStringFormatter {
    /**
     * @param remainingTime the time left in milliseconds
     * @param shouldRoundUp whether a part of a second counts as a whole one
     * @return the string resource {@code stringResId} filled with the hours, minutes and seconds
     * left, as words
     */
    public static String formatTimeRemaining(Context context, int stringResId, long remainingTime,
                                             boolean shouldRoundUp) {
        // Adding 999 before the integer division rounds any part of a second up: 61500 becomes 62
        // s ("1 minute 2 seconds"), and without rounding it is 61 s.
        long roundedTime = shouldRoundUp ? remainingTime + 999 : remainingTime;
        final long totalSeconds = roundedTime / 1000;
        final int hours = (int) (totalSeconds / 3600);
        final int minutes = (int) (totalSeconds / 60 % 60);
        final int seconds = (int) (totalSeconds % 60);
        final StringBuilder time = new StringBuilder();
        // Hours and minutes are left out at zero; seconds are always added, so under one second
        // (not rounded) the quantity is 0 seconds.
        if (hours > 0) {
            time.append(context.getResources().getQuantityString(R.plurals.hours, hours, hours)).append(' ');
        }
        if (minutes > 0) {
            time.append(context.getResources().getQuantityString(R.plurals.minutes, minutes, minutes)).append(' ');
        }
        time.append(context.getResources().getQuantityString(R.plurals.seconds, seconds, seconds));
        return context.getString(stringResId, time.toString());
    }
}
