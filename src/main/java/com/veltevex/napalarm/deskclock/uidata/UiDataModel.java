/*
 * A single shared instance answers display questions: the platform's short and long animation
 * lengths, and zero-padded numbers.
 */
package com.veltevex.napalarm.deskclock.uidata;

import android.content.res.Resources;

import java.util.Locale;

/**
 * What the screens show that is no part of the stored data: tabs, animation lengths, number
 * formats.
 */
public final class UiDataModel {
    public static final UiDataModel instance = new UiDataModel();

    public enum Tab {
        TIMERS
    }

    private UiDataModel() {
    }

    public long getShortAnimationDuration() {
        // Reads the system resources, so the values come from the platform and not from the app's
        // own resources.
        return Resources.getSystem().getInteger(android.R.integer.config_shortAnimTime);
    }

    public long getLongAnimationDuration() {
        return Resources.getSystem().getInteger(android.R.integer.config_longAnimTime);
    }

    /** @return {@code value} with at least {@code length} digits, zero padded */
    public String getFormattedNumber(int value, int length) {
        // Builds a pattern such as "%02d": 5 gives "05", while 123 keeps all three digits; the
        // digits follow the default locale.
        return String.format(Locale.getDefault(), "%0" + length + "d", value);
    }
}
