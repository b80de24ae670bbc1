package com.veltevex.minwanutils.paint;

import android.graphics.Paint;

/**
 * Stand-in for the maker's minwanutils library (not served by any registry): builds an
 * anti-aliased Paint of one colour.
 */
public class PaintBuilder {
    private final int color;

    private PaintBuilder(int color) {
        this.color = color;
    }

    public static PaintBuilder from(int color) {
        return new PaintBuilder(color);
    }

    public Paint build() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }
}
