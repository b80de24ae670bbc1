package com.veltevex.napalarm.deskclock;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads a colour attribute from the context's theme; the TypedArray is recycled in finally even if
 * getColor throws, and an attribute the theme lacks gives 0.
 */
public final class ThemeUtils {
    /**
     * @return the colour that the context's theme gives the attribute {@code attr}
     */
    public static int getThemeColor(Context context, int attr) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
