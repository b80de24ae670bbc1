/*
 * Draws a circle with optional centered text, in one of two looks chosen by mIsChecked. When
 * checked, it fills an oval over the full bounds with the checked color and draws the text in
 * white. When unchecked, it fills a slightly smaller oval in the unchecked color and draws the
 * text with a translucent white paint. onBoundsChange must run before draw, because it fills the
 * two rectangles and the center point that draw reads. setChecked and toggle change the flag and
 * ask the host to redraw through invalidateSelf.
 */
package com.veltevex.napalarm.deskclock.widget.checkbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.veltevex.minwanutils.paint.PaintBuilder;
import com.veltevex.napalarm.R;

/**
 * 텍스트가 셋팅 가능한 체크박스
 */
public class CenterTextChecker extends Drawable {

    public boolean mIsSizeChange = true;
    /**
     * Selects the filled look in draw. The boolean constructor sets it; the font-size constructor
     * leaves it false.
     */
    public boolean mIsChecked;
    /** 가운데 텍스트 */
    public String mCenterText;
    /** 체크되었을 때 색 */
    public int mCheckedColor;
    /** 체크되지 않았을 때 색 */
    public int mUncheckedColor;
    /** 체크되지 않았을 때 stroke size */
    public float mStrokeSize;
    /** 페인트 */
    public Paint mCheckedPaint;
    public Paint mUncheckedPaint;
    public Paint mStrokePaint;
    /**
     * Full bounds as floats, used for the checked oval.
     */
    public RectF mBoundsF;
    /**
     * The bounds inset by half the stroke size on every side, used for the unchecked oval.
     */
    public RectF mBoundsWithStrokeF;
    /**
     * Integer center of the bounds and the anchor point for the centered text.
     */
    public Point mCenter;

    /** 선택 됬을 때 가운데 text 색 */
    public Paint mCenterTextPaint;
    /** 선택되지 않았을 때 가운데 text 색 */
    public Paint mUncheckedTextPaint;


    /** bounds 가 변경되었을 때 사각형과 중심점을 갱신한다. */
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mBoundsF.set(bounds);
        mBoundsWithStrokeF.set(bounds);

        // 원모양을 bounds 에 default 로 맞추면 stroke 되었을 때 사각형 사이즈보다 더 크게 그려진다.
        // 따라서 오프셋을 조절한다.
        float strokeOffset = 0.5f * mStrokeSize;

        // Example: with bounds 0..100 and a stroke size of 4, the offset is 2, so the inset
        // rectangle runs 2..98 on both axes.
        mBoundsWithStrokeF.top += strokeOffset;
        mBoundsWithStrokeF.left += strokeOffset;
        mBoundsWithStrokeF.right -= strokeOffset;
        mBoundsWithStrokeF.bottom -= strokeOffset;

        // Integer division rounds down, so bounds 0..101 give a center of 50.
        mCenter.set((bounds.left + bounds.right)/2, (bounds.top + bounds.bottom)/2);
    }


    public CenterTextChecker(Context context, String centerText, int checkedColor, int uncheckedColor) {
        // Passing false selects the boolean constructor, so this form starts unchecked and uses
        // the default text size.
        this(context, centerText, checkedColor, uncheckedColor, false);
    }

    public CenterTextChecker(Context context, String centerText, int checkedColor, int uncheckedColor, int fontSize) {
        Resources res = context.getResources();
        mCenterText = centerText;
        mCheckedColor = checkedColor;
        mUncheckedColor = uncheckedColor;
        mStrokeSize = res.getDimensionPixelSize(R.dimen.center_text_checker_stroke_size);

        mBoundsF = new RectF();
        mBoundsWithStrokeF = new RectF();
        mCenter = new Point();
        mCheckedPaint = PaintBuilder.from(mCheckedColor).build();
        mStrokePaint = PaintBuilder.from(mCheckedColor).build();
        mUncheckedPaint = PaintBuilder.from(mUncheckedColor).build();
        mCenterTextPaint = PaintBuilder.from(Color.WHITE).build();
        mUncheckedTextPaint = PaintBuilder.from(res.getColor(R.color.white_30p)).build();

        // font size 가 지정되지 않았을 때 기본 폰트 사이즈로 진행한다.
        if (fontSize <= 0) {
            fontSize = res.getDimensionPixelSize(R.dimen.center_text_checker_center_text_size);
        }

        mCheckedPaint.setStyle(Paint.Style.FILL);
        mUncheckedPaint.setStyle(Paint.Style.FILL);
        // Unlike the boolean constructor, this one gives mStrokePaint the FILL style.
        mStrokePaint.setStyle(Paint.Style.FILL);
        // Every text-bearing paint gets the same size and CENTER alignment, so drawText centers
        // the text horizontally on mCenter.x.
        mCheckedPaint.setTextSize(fontSize);
        mCheckedPaint.setTextAlign(Paint.Align.CENTER);
        mUncheckedPaint.setTextSize(fontSize);
        mUncheckedPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(fontSize);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mUncheckedTextPaint.setTextSize(fontSize);
        mUncheckedTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CenterTextChecker(Context context, String centerText, int checkedColor, int uncheckedColor, boolean isChecked) {
        mCenterText = centerText;
        mCheckedColor = checkedColor;
        mUncheckedColor = uncheckedColor;
        mIsChecked = isChecked;
        Resources res = context.getResources();
        mStrokeSize = res.getDimensionPixelSize(R.dimen.center_text_checker_stroke_size);

        mBoundsF = new RectF();
        mBoundsWithStrokeF = new RectF();
        mCenter = new Point();
        mCheckedPaint = PaintBuilder.from(mCheckedColor).build();
        mStrokePaint = PaintBuilder.from(mCheckedColor).build();
        mUncheckedPaint = PaintBuilder.from(mUncheckedColor).build();
        mCenterTextPaint = PaintBuilder.from(Color.WHITE).build();
        mUncheckedTextPaint = PaintBuilder.from(res.getColor(R.color.white_30p)).build();

        // Here the text size always comes from the dimension resource, because this constructor
        // has no size parameter.
        int centerTextSize = context.getResources().getDimensionPixelSize(R.dimen.center_text_checker_center_text_size);

        mCheckedPaint.setStyle(Paint.Style.FILL);
        mUncheckedPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mCheckedPaint.setTextSize(centerTextSize);
        mCheckedPaint.setTextAlign(Paint.Align.CENTER);
        mUncheckedPaint.setTextSize(centerTextSize);
        mUncheckedPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(centerTextSize);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mUncheckedTextPaint.setTextSize(centerTextSize);
        mUncheckedTextPaint.setTextAlign(Paint.Align.CENTER);
    }


    /** 채워져야하는지 stroke 만 해야하는지 결정한다. */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // 채워주어야 하는 경우
        if (mIsChecked) {
            canvas.drawOval(mBoundsF, mCheckedPaint);
            // 텍스트가 있는 경우
            if (!TextUtils.isEmpty(mCenterText)) {
                // Subtracting half of (ascent + descent) centers the glyphs vertically: with
                // ascent -30 and descent 8, the baseline sits 11 below mCenter.y. The metrics come
                // from mUncheckedPaint, whose text size matches mCenterTextPaint.
                canvas.drawText(mCenterText, mCenter.x, mCenter.y - (mUncheckedPaint.descent() + mUncheckedPaint.ascent()) / 2 ,  mCenterTextPaint);
            }
        }
        else {
            // Uses the inset rectangle, so the unchecked circle is half a stroke smaller on each
            // side than the checked one.
            canvas.drawOval(mBoundsWithStrokeF, mUncheckedPaint);
            // 텍스트가 있는 경우
            if (!TextUtils.isEmpty(mCenterText)) {
                // Same vertical centering as the checked branch, with metrics taken from
                // mCheckedPaint and the text drawn in the translucent paint.
                canvas.drawText(mCenterText, mCenter.x, mCenter.y - (mCheckedPaint.descent() + mCheckedPaint.ascent()) / 2 ,  mUncheckedTextPaint);
            }
        }


        canvas.restore();

    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // The oval leaves the corners of the bounds undrawn, so the drawable reports itself as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        // Redraws only when the state actually changes, whereas toggle always redraws.
        if (mIsChecked != isChecked) {
            mIsChecked = isChecked;
            invalidateSelf();
        }
    }

    public void toggle() {
        mIsChecked = ! mIsChecked;
        invalidateSelf();
    }
}
