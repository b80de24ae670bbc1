/*
 * Paints a background drawable tinted with the main colour at alpha 240 when selected, or with
 * white at alpha 15 when not, and repaints whenever the selection changes. The colour comes from
 * the theme accent when the override attribute is set, otherwise from the view's own colour
 * attribute. Size changes fit the drawable into the largest square anchored at the top-left
 * corner.
 */
package com.veltevex.napalarm.deskclock.widget.progress;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltevex.minwanutils.paint.PaintBuilder;
import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.ThemeUtils;

public class NapStateViewForWidget extends View {

    public int mMainColor;
    public int mWidth;
    public int mHeight;
    public int mCenterX;
    public int mCenterY;
    public boolean mIsSelected;
    public boolean mForceUsingAccentColor;
    public Paint mProgressPaint;
    public Bitmap mDeleteArcBitmap;
    public Drawable mDrawable;

    /**
     * Invalidates so the next onDraw picks the tint for the new state.
     */
    public void setSelectedState(boolean isSelected) {
        mIsSelected = isSelected;
        invalidate();
    }

    public NapStateViewForWidget(Context context) {
        this(context, null);
    }

    public NapStateViewForWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NapStateViewForWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources res = context.getResources();
        final TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.NapStateViewForWidget);
        mForceUsingAccentColor = styled.getBoolean(R.styleable.NapStateViewForWidget_forceUsingAccentColor, false);

        // The colour attribute is read only when the accent override is off.
        if(mForceUsingAccentColor) {
            mMainColor = ThemeUtils.getThemeColor(context, R.attr.colorAccent);
        } else {
            mMainColor = styled.getColor(R.styleable.NapStateViewForWidget_NapStateColor, res.getColor(R.color.colorAccent));
        }

        styled.recycle();
        mProgressPaint = PaintBuilder.from(mMainColor).build();
        mProgressPaint.setStyle(Paint.Style.FILL);

        mDrawable = res.getDrawable(R.drawable.ic_widget_nap_bg);
        // mutate gives this view its own drawable state, so the colour filter and alpha set in
        // onDraw don't alter other users of the same resource.
        mDrawable = mDrawable.mutate();
        mIsSelected = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mIsSelected) {
            // SRC_ATOP replaces the drawable's colours with the given colour while keeping its own
            // transparency, so only its shape shows in the tint.
            mDrawable.setColorFilter(mMainColor, PorterDuff.Mode.SRC_ATOP);
            mDrawable.setAlpha(240);
            mDrawable.draw(canvas);
        } else {
            mDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            mDrawable.setAlpha(15);
            mDrawable.draw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes return early, leaving the earlier bounds in place.
        if (w <= 0 || h <= 0) {
            return;
        }

        mWidth = w;
        mHeight = h;

        // Keep the drawing area square, using the smaller side.
        if (mWidth < mHeight) {
            mHeight = mWidth;
        } else {
            mWidth = mHeight;
        }

        if (mDeleteArcBitmap != null) {
            mDeleteArcBitmap.recycle();
        }

        // For a 300 x 200 view both sides become 200 and the centre is (100, 100); the square sits
        // at the top-left rather than centred.
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;

        mDeleteArcBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
        // Bounds are set only here, so until the first non-zero size arrives the drawable keeps
        // its default empty bounds.
        mDrawable.setBounds(0, 0, mWidth, mHeight);
    }
}
