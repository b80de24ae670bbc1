/*
 * Draws one anti-aliased filled circle from its centre, radius and fill colour. Each setter stores
 * its value, invalidates and returns the view, so calls can chain. The radius has no setter and
 * changes only through the RADIUS property, which animators can drive frame by frame.
 */
package com.veltevex.napalarm.deskclock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

/**
 * A filled circle whose centre and radius can be animated.
 */
public class CircleView extends View {
    /**
     * Its set stores the value and invalidates, so each animated frame redraws the circle.
     */
    public static final Property<CircleView, Float> RADIUS = new Property<CircleView, Float>(Float.class, "radius") {
        @Override
        public Float get(CircleView view) {
            return view.radius;
        }

        @Override
        public void set(CircleView view, Float value) {
            view.radius = value;
            view.invalidate();
        }
    };

    /**
     * The paint's colour defaults to black until setFillColor is called.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleView setCenterX(float centerX) {
        this.centerX = centerX;
        invalidate();
        return this;
    }

    public CircleView setCenterY(float centerY) {
        this.centerY = centerY;
        invalidate();
        return this;
    }

    public CircleView setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre and radius start at 0, so nothing shows until they are set.
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
    }
}
