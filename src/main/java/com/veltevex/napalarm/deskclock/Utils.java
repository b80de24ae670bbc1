package com.veltevex.napalarm.deskclock;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextClock;

import java.util.Locale;

/**
 * Stateless helpers: API-level and orientation checks, window setup that lets an alarm screen show
 * over the lock screen, locale-aware time formats for a TextClock, and a search through an array
 * of text.
 */
public final class Utils {
    public static boolean isNOrLater() {
        // N is API level 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Lets an alarm screen show over the lock screen and turn the screen on, where the window
     * flags alone no longer do.
     */
    public static void configureWindow(Activity activity) {
        // setShowWhenLocked and setTurnScreenOn exist from API 27 (O_MR1); on older releases this
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        }
    }

    /**
     * Shows hours and minutes, and seconds too when asked, in the locale's 12 or 24 hour form.
     */
    public static void setTimeFormat(TextClock clock, boolean includeSeconds) {
        Locale locale = Locale.getDefault();
        // getBestDateTimePattern orders the fields as the locale writes them: "hmsa" asks for
        // 12-hour fields with the am/pm marker and "Hms" for 24-hour ones. The TextClock chooses
        // between the two from the system's 12/24-hour setting.
        clock.setFormat12Hour(DateFormat.getBestDateTimePattern(locale, includeSeconds ? "hmsa" : "hma"));
        clock.setFormat24Hour(DateFormat.getBestDateTimePattern(locale, includeSeconds ? "Hms" : "Hm"));
    }

    /**
     * @return the index of {@code item} in {@code array}, or -1
     */
    public static int indexOf(CharSequence[] array, CharSequence item) {
        for (int i = 0; i < array.length; i++) {
            // TextUtils.equals compares characters, so a String matches another CharSequence with
            // the same content, and null matches null.
            if (TextUtils.equals(array[i], item)) {
                return i;
            }
        }
        return -1;
    }
}
