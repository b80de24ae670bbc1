/*
 * Builds a round checkable button as a RelativeLayout that inflates an icon and a text label, then
 * draws circles behind them in onDraw. When checked, it fills a circle with the theme accent
 * color; otherwise it uses a transparent paint, and it can add an outline ring in the text color.
 * onSizeChanged caches the size that onDraw reads from mWidth and mHeight. setChecked updates the
 * flag, adds android's checked state through onCreateDrawableState, bounces the icon when checked
 * and redraws. setCheckedSilent skips both the bounce and the explicit redraw.
 */
package com.veltevex.napalarm.deskclock.widget.checkbox;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.veltevex.minwanutils.paint.PaintBuilder;
import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.AnimatorUtils;
import com.veltevex.napalarm.deskclock.ThemeUtils;

public class DrawableTopChecker extends RelativeLayout implements Checkable {

    /**
     * Merged into this view's drawable state while checked, so state_checked selectors on this
     * view match.
     */
    public static final int[] STATE_CHECKED = { android.R.attr.state_checked };

    /** 테두리 스트록 사이즈 */
    public int mStrokeSize;
    public boolean mIsChecked = false;
    /** 테두리 및 텍스트 색 */
    public int mTextColor;
    public int mCheckedColor;
    /** 체크되지 않았을 때 원 색 */
    public int mUncheckedColor;
    /** 중앙에 표시할 drawable id */
    public int mCenterIconDrawableId;
    public String mCenterText;
    /**
     * Size inputs for the circles in onDraw; both start at 0.
     */
    public int mWidth;
    public int mHeight;
    /** paint */
    public Paint mSelectedPaint;
    public Paint mStrokePaint;
    public Paint mUnselectedPaint;
    public TextView mTextView;
    public ImageView mImageView;
    public boolean mEnableOutlineCircle;

    public DrawableTopChecker(Context context) {
        this(context, null);
    }

    public DrawableTopChecker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableTopChecker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        TypedArray typedA = context.obtainStyledAttributes(attrs, R.styleable.DrawableTopChecker);
        // An absent text attribute leaves mCenterText null.
        mTextColor              = typedA.getColor(R.styleable.DrawableTopChecker_checkerTextColor, res.getColor(R.color.white));
        mCenterText             = typedA.getString(R.styleable.DrawableTopChecker_checkerText);
        // Without a checkerIcon attribute, R.drawable.ic_setting_clock is used, and the outline
        // ring defaults to on.
        mCenterIconDrawableId   = typedA.getResourceId(R.styleable.DrawableTopChecker_checkerIcon, R.drawable.ic_setting_clock);
        // The checked fill always comes from the theme's colorAccent rather than from an
        // attribute.
        mCheckedColor           = ThemeUtils.getThemeColor(context, R.attr.colorAccent);
        mEnableOutlineCircle    = typedA.getBoolean(R.styleable.DrawableTopChecker_checkerOutlineCircle, true);
        mStrokeSize             = res.getDimensionPixelSize(R.dimen.two_color_circle_stroke_size);
        // Transparent, so an unchecked checker shows only the optional outline ring behind the
        // icon.
        mUncheckedColor         = res.getColor(android.R.color.transparent);
        // The paints built next copy these colors, so any later color change needs initPaint
        // again.
        typedA.recycle();
        // paint init
        initPaint();
        // Inflating with this view as root and attaching returns this view itself, so the lookups
        // find the inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.drawable_top_checker_layout, this, true);
        mImageView = v.findViewById(R.id.icCenter);
        mTextView = v.findViewById(R.id.tvCenterText);
        mTextView.setTextColor(mTextColor);
        mTextView.setText(mCenterText);
        mImageView.setImageDrawable(res.getDrawable(mCenterIconDrawableId));

        // A layout skips its own onDraw by default; the circles are drawn there.
        setWillNotDraw(false);
        // A click alone does not change the checked state, because nothing here toggles on click.
        setClickable(true);
    }

    /**
     * Rebuilds all three paints from the current color fields and stroke size; the outline ring
     * uses the text color.
     */
    public void initPaint() {
        // stroke pain set
        mStrokePaint = PaintBuilder.from(mTextColor).build();
        mStrokePaint.setStrokeWidth(mStrokeSize);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // checked paint set
        mSelectedPaint = PaintBuilder.from(mCheckedColor).build();
        mSelectedPaint.setStyle(Paint.Style.FILL);
        // circle paint set
        mUnselectedPaint = PaintBuilder.from(mUncheckedColor).build();
        mUnselectedPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (isChecked()) {
            // Requests one extra slot to hold the merged checked state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_CHECKED);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 클릭에 따른 배경 색 결정
        if (isChecked()) {
            // The circle is centered in the cached size with a radius of half the smaller side;
            // for example, 120 by 80 gives center (60,40) and radius 40.
            canvas.drawCircle(mWidth / 2, mHeight / 2, Math.min(mWidth, mHeight) / 2, mSelectedPaint);
        }
        else {
            canvas.drawCircle(mWidth / 2, mHeight / 2, Math.min(mWidth, mHeight) / 2, mUnselectedPaint);
        }

        // 테두리 그려주어야 할 경우
        if (mEnableOutlineCircle) {
            // The ring radius is 2 px smaller than the fill's, and the ring is drawn over the
            // fill.
            canvas.drawCircle(mWidth / 2, mHeight / 2, Math.min(mWidth, mHeight) / 2 - 2, mStrokePaint);
        }
    }

    /** draw 전에 실행된다. */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both fields start at 0, so the first call stores w and h as given; after that, any call
        // where the fields differ sets both to min(w, h). For example, a first size of 200x100
        // gives center (100,50) and radius 50; a following 200x120 then gives a 120 square with
        // center (60,60).
        if (mHeight == mWidth) {
            mHeight = h;
            mWidth = w;
        }
        else {
            mHeight = Math.min(w, h);
            mWidth = Math.min(w, h);
        }
    }


    public void setCenterDrawable(Resources res, @DrawableRes int drawableResId) {
        mCenterIconDrawableId = drawableResId;
        // Resolved through the Resources passed in, not through the view's own.
        mImageView.setImageDrawable(res.getDrawable(mCenterIconDrawableId));
    }

    /** 중앙 아이콘 visibility 설정 */
    public void setVisibleCenterIcon(boolean isVisible) {
        // Only hides the icon; passing true leaves the current visibility as it is.
        if (! isVisible) {
            mImageView.setVisibility(View.GONE);
        }
    }


    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        // Reruns onCreateDrawableState so that state_checked is added or removed.
        refreshDrawableState();

        if (isChecked()) {
            AnimatorUtils.startBounceAnimation(mImageView);
        }

        // The constructor turns willNotDraw off, so this branch redraws the circles.
        if (! willNotDraw()) {
            invalidate();
        }
    }

    /** 클릭 애니메이션 표시 안함 */
    public void setCheckedSilent(boolean checked) {
        // Unlike setChecked, no invalidate call is issued here.
        mIsChecked = checked;
        refreshDrawableState();
    }

    public void setText(@StringRes int textResId) {
        mTextView.setText(textResId);
    }

    @Override
    public void toggle() {
        setChecked(! mIsChecked);
    }

    /** 기본 색을 설정한다. */
    public void setUseDefaultColor(Context context) {
        Resources res = context.getResources();
        // Only the paints are rebuilt; the text view keeps its earlier color, and no redraw is
        // requested.
        mTextColor              = res.getColor(R.color.white);
        mCheckedColor           = ThemeUtils.getThemeColor(context, R.attr.colorAccent);
        mStrokeSize             = res.getDimensionPixelSize(R.dimen.two_color_circle_stroke_size);
        mUncheckedColor         = res.getColor(android.R.color.transparent);
        mStrokeSize             = res.getDimensionPixelSize(R.dimen.two_color_circle_stroke_size);
        // paint init
        initPaint();
    }

    /** stroke circle enable 표시 */
    public void setEnableOutlineCircle(boolean isEnable) {
        // Takes effect on the next draw, since no redraw is requested here.
        mEnableOutlineCircle = isEnable;
    }
}
