/*
 * Draws a ring of twelve segments, filled clockwise from twelve o'clock, whose filled count
 * follows a percentage that callers raise in fixed steps set by an increase mode. A single
 * ring-segment bitmap is rebuilt on every non-zero size change, and onDraw stamps it once per
 * filled share, rotating the canvas 30 degrees between stamps and fading in the last, partial one.
 * Once attached to a window, a posted runnable repaints at the tick interval until the percentage
 * reaches 100, then notifies the registered listener and stops reposting.
 */
package com.veltevex.napalarm.deskclock.widget.progress;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltevex.minwanutils.paint.PaintBuilder;
import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.ThemeUtils;

public class NapArcProgress extends View {

    public static final int PART_COUNT = 12;
    public static final float ROTATE_DEGREE = 360.0F / PART_COUNT;
    public static final float MAX_PERCENTAGE = 100F;
    /**
     * 100 / 12, about 8.33 percent of progress per segment.
     */
    public static final float PERCENTAGE_PER_PART = MAX_PERCENTAGE / PART_COUNT;
    /**
     * Ring thickness as a share of the radius, e.g. 25 pixels for a radius of 100.
     */
    public static final float PART_ARC_WIDTH_PERCENTAGE = 0.25F;

    /**
     * Sweep of one drawn segment, 2 degrees less than ROTATE_DEGREE (30), which leaves a visible
     * gap between neighbouring segments.
     */
    public static final float PART_DEGREE = 28.0F;

    /**
     * Repaint interval of the tick runnable while filling: 100 ms for SMOOTH, 1000 ms for NORMAL.
     */
    public enum TickTocMode {
        SMOOTH(100),
        NORMAL(1000);

        public int mThresholdMillis;

        TickTocMode(int thresholdMillis) {
            this.mThresholdMillis = thresholdMillis;
        }

        public int getThresholdMillis() {
            return mThresholdMillis;
        }
    }

    /**
     * Percentage added by each increaseProgressValue call; e.g. NORMAL_MODE adds 8, so 12 calls
     * give 96 and the 13th gives 104, which onDraw clamps to 100.
     */
    public enum IncreaseMode {
        SUPER_EASY_MODE(20F),
        EASY_MODE(12F),
        NORMAL_MODE(8F),
        HARD_MODE(6F),
        SUPER_HARD_MODE(4F);

        public float mIncreaseValue;

        IncreaseMode(float increaseValue) {
            this.mIncreaseValue = increaseValue;
        }

        public float getIncreaseValue() {
            return this.mIncreaseValue;
        }
    }

    /**
     * Shifts the value down by five before mapping, so 5 gives SUPER_EASY_MODE and 7 gives
     * NORMAL_MODE; anything outside 5 to 9 falls back to NORMAL_MODE.
     */
    public static IncreaseMode getShakeIncreaseModeFromOrdinalValue(int ordinalValue) {
        int normalizedValue = ordinalValue - 5;
        return getSmileIncreaseModeFromOrdinalValue(normalizedValue);
    }

    /**
     * Maps 0 to 4 onto the modes in declaration order; any other value, negative included, yields
     * NORMAL_MODE.
     */
    public static IncreaseMode getSmileIncreaseModeFromOrdinalValue(int ordinalValue) {
        if (ordinalValue == IncreaseMode.SUPER_EASY_MODE.ordinal()) {
            return IncreaseMode.SUPER_EASY_MODE;
        } else if (ordinalValue == IncreaseMode.EASY_MODE.ordinal()) {
            return IncreaseMode.EASY_MODE;
        } else if (ordinalValue == IncreaseMode.NORMAL_MODE.ordinal()) {
            return IncreaseMode.NORMAL_MODE;
        } else if (ordinalValue == IncreaseMode.HARD_MODE.ordinal()) {
            return IncreaseMode.HARD_MODE;
        } else if (ordinalValue == IncreaseMode.SUPER_HARD_MODE.ordinal()) {
            return IncreaseMode.SUPER_HARD_MODE;
        }

        return IncreaseMode.NORMAL_MODE;
    }

    public interface OnNapArcProgressIsFullListener {
        public void onArcProgressIsFull();
    }

    public Paint mMainPaint = null;
    public Paint mCurrentPaint = null;
    public Bitmap mSpecArcBitmap = null;

    public IncreaseMode mIncreaseMode;
    public TickTocMode mTickTocMode;
    public int mMainColor;
    public float mCurrentPercentage;
    public int mWidth;
    public int mHeight;
    public int mCenterX;
    public int mCenterY;
    public int mCircleRadius;
    public int mArcWidth;
    public boolean mForceUsingAppAccentColor;
    public boolean mIsAttached;
    public OnNapArcProgressIsFullListener mFullListener;

    /**
     * Repaints and reposts itself each tick while the percentage is under 100; once it sees the
     * arc full it notifies the listener and does not repost, so the loop ends until the view is
     * attached again.
     */
    public final Runnable mTickTocRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFilling()) {
                invalidate();
                postDelayed(mTickTocRunnable, mTickTocMode.getThresholdMillis());
            } else {
                if(isFull()) {
                    notifyIsFull();
                }
            }
        }
    };

    private boolean isFilling() {
        return (mCurrentPercentage < MAX_PERCENTAGE);
    }

    private void notifyIsFull() {
        if(mFullListener != null) {
            mFullListener.onArcProgressIsFull();
        }
    }
    private void rotateCanvas(Canvas canvas) {
        canvas.rotate(ROTATE_DEGREE, mCenterX, mCenterY);
    }

    public NapArcProgress(Context context) {
        this(context, null);
    }

    public NapArcProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NapArcProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources res = context.getResources();

        // The colour attribute is read only when the accent override is off; otherwise the theme's
        // colorAccent is used.
        final TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.NapArcProgress);
        mForceUsingAppAccentColor = styled.getBoolean(R.styleable.NapArcProgress_forceUsingAppAccentColor, false);

        if(mForceUsingAppAccentColor) {
            mMainColor = ThemeUtils.getThemeColor(context, R.attr.colorAccent);
        } else {
            mMainColor = styled.getColor(R.styleable.NapArcProgress_NapArcProgressColor, res.getColor(R.color.colorAccent));
        }
        styled.recycle();

        // Two paints of the same colour: mMainPaint is left unchanged for whole segments and the
        // arc bitmap, while mCurrentPaint takes the changing alpha of the partial segment.
        mMainPaint = PaintBuilder.from(mMainColor).build();
        mCurrentPaint = PaintBuilder.from(mMainColor).build();

        mTickTocMode = TickTocMode.SMOOTH;
        mIncreaseMode = IncreaseMode.NORMAL_MODE;
        mCurrentPercentage = 0;
    }

    public void setMode(IncreaseMode mode) {
        mIncreaseMode = mode;
    }

    public void setUseSuperEasyMode() {
        mIncreaseMode = IncreaseMode.SUPER_EASY_MODE;
    }

    public void setUseEasyMode() {
        mIncreaseMode = IncreaseMode.EASY_MODE;
    }

    public void setUseNormalMode() {
        mIncreaseMode = IncreaseMode.NORMAL_MODE;
    }

    public void setUseHardMode() {
        mIncreaseMode = IncreaseMode.HARD_MODE;
    }

    public void setUseSuperHardMode() {
        mIncreaseMode = IncreaseMode.SUPER_HARD_MODE;
    }

    /**
     * Adds the current mode's step with no upper bound here; overshoot past 100 is clamped on the
     * next draw.
     */
    public void increaseProgressValue() {
        mCurrentPercentage += mIncreaseMode.getIncreaseValue();
    }

    public boolean isFull() {
        return mCurrentPercentage >= MAX_PERCENTAGE;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
        // Starts the tick loop; if the arc is already full, the first run only notifies the
        // listener.
        post(mTickTocRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mIsAttached) {
            removeCallbacks(mTickTocRunnable);
            mIsAttached = false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clamping keeps an overshooting last step from adding a thirteenth stamp.
        if(mCurrentPercentage > MAX_PERCENTAGE) {
            mCurrentPercentage = MAX_PERCENTAGE;
        }

        canvas.save();

        // Full parts are drawn opaque; the last partial part fades in by its remaining share.
        float calculatedPercentage = mCurrentPercentage;
        // Example at 20 percent: 20 and then 11.67 both exceed 8.33, so two segments are stamped
        // opaque; the third gets alpha (3.33 / 8.33) * 255 = 102, and the remainder then drops
        // below zero.
        while (calculatedPercentage > 0) {
            if (calculatedPercentage > PERCENTAGE_PER_PART) {
                canvas.drawBitmap(mSpecArcBitmap, 0, 0, mMainPaint);
            } else {
                int calculatedAlpha = (int)((calculatedPercentage / PERCENTAGE_PER_PART) * 255.0F);
            	mCurrentPaint.setAlpha(calculatedAlpha);
                canvas.drawBitmap(mSpecArcBitmap, 0, 0, mCurrentPaint);
            }

            // Every stamp uses the same bitmap position; the accumulated rotation about the centre
            // moves it to the next clock slot.
            rotateCanvas(canvas);
            calculatedPercentage -= PERCENTAGE_PER_PART;
        }

        // Undoes all rotations so later drawing on this canvas is unaffected.
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are ignored, keeping the previous geometry and bitmap.
        if (w > 0 && h > 0) {
            super.onSizeChanged(w, h, oldw, oldh);

            mWidth = w;
            mHeight = h;
            mCenterX = mWidth / 2;
            mCenterY = mHeight / 2;
            mCircleRadius = Math.min(mCenterX, mCenterY);

            if (mSpecArcBitmap != null) {
                // Frees the old segment bitmap before it is replaced by one matching the new size.
                mSpecArcBitmap.recycle();
            }

            // For a 200 x 300 view: centre (100, 150), radius 100, ring width 25.
            mArcWidth = (int) (mCircleRadius * PART_ARC_WIDTH_PERCENTAGE);

            RectF arcRect = new RectF(mCenterX - mCircleRadius, mCenterY - mCircleRadius, mCenterX + mCircleRadius, mCenterY + mCircleRadius);
            mSpecArcBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

            // Draw one pie slice, then cut out the inner circle to leave a ring segment.
            Canvas arcCanvas = new Canvas(mSpecArcBitmap);
            // The wedge starts at -90 degrees (twelve o'clock) and sweeps 28 degrees clockwise,
            // including the centre point.
            arcCanvas.drawArc(arcRect, -90, PART_DEGREE, true, mMainPaint);
            Paint clearPaint = new Paint();
            // DST_OUT erases destination pixels under the circle; with an inner radius of 75 in
            // the example only the outer 25-pixel band survives, and inset keeps the rectangle's
            // centre at the view centre.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            arcRect.inset(mArcWidth, mArcWidth);
            arcCanvas.drawCircle(arcRect.centerX(), arcRect.centerY(), mCircleRadius - mArcWidth, clearPaint);
        }
    }

    /**
     * Only one listener is held; setting another replaces the previous one.
     */
    public void setFullListener(OnNapArcProgressIsFullListener listener) {
        mFullListener = listener;
    }

    public void unregisterFullListener() {
        mFullListener = null;
    }
}
