/*
 * Shows one of two drawables on a CompoundButton and, after a tap, swaps them with a scale
 * animation around the view center: the outgoing drawable shrinks away while the incoming one
 * grows to full size. onTouchEvent turns a short tap into performClick and sets
 * mAllowToPlayAnimation. CompoundButton's click handling then calls setChecked, which starts a 500
 * ms animator. Its updates feed mAnimatingValue to onDraw, and its end clears the flag.
 * onSizeChanged sizes and centers the drawables, and setEnabled tints both with the enabled or
 * disabled color.
 */
package com.veltevex.napalarm.deskclock.widget.checkbox;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.AnimatorUtils;
import com.veltevex.napalarm.deskclock.ThemeUtils;

public class MWDrawableSwitcher extends CompoundButton {

    public Drawable mFirstDrawable, mSecondDrawable;
    /**
     * Animation progress from 0 to 1: the incoming drawable is scaled by this value and the
     * outgoing one by 1 minus it.
     */
    public float mAnimatingValue = 0;
    public int[] mCenterPoint = {0, 0};
    public int mWidth, mHeight;
    /**
     * Set only by a tap in onTouchEvent and cleared when the animator ends. A setChecked call
     * without a tap still runs the animator, but onDraw shows the static drawable.
     */
    public boolean mAllowToPlayAnimation = false;
    /**
     * Kept so that a new toggle can stop the previous animator.
     */
    public ValueAnimator mAnimator;

    public float mDownX, mDownY, mUpX, mUpY;
    public long mDownTime, mUpTime;
    public boolean mIsMove;

    /**
     * Colors for the SRC_ATOP filter applied in setEnabled.
     */
    public int  mEnableColor;
    public int  mDisableColor;
    /** true 일 경우 앱의 accent color 를 사용 */
    public boolean mIsForceUsingAppAccentColor;

    public MWDrawableSwitcher(Context context) {
        this(context, null);
    }

    public MWDrawableSwitcher(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MWDrawableSwitcher(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        // attrs
        TypedArray typedA = context.obtainStyledAttributes(attrs, R.styleable.MWDrawableSwitcher);
        // 애니메이션 할 drawable
        mFirstDrawable = typedA.getDrawable(R.styleable.MWDrawableSwitcher_firstDrawable).mutate();
        mSecondDrawable = typedA.getDrawable(R.styleable.MWDrawableSwitcher_secondDrawable).mutate();
        // 앱에서 사용하는 accnet color 로 사용
        mIsForceUsingAppAccentColor = typedA.getBoolean(R.styleable.MWDrawableSwitcher_forceUsingAppAccentColor, false);

        // 사용할 color 지정
        if (mIsForceUsingAppAccentColor) {
            // When forced, the theme's colorAccent overrides any enableColor attribute.
            mEnableColor = ThemeUtils.getThemeColor(context, R.attr.colorAccent);
        }
        else {
            mEnableColor = typedA.getColor(R.styleable.MWDrawableSwitcher_enableColor, res.getColor(R.color.colorAccent));
        }

        mDisableColor = typedA.getColor(R.styleable.MWDrawableSwitcher_disableColor, res.getColor(R.color.white_30p));
        typedA.recycle();
    }

    /** 애니메이션 대입 값 -=> 작게 커지게
     * 클릭할 때 뷰가 커졌다 작아졌다 하는 모션 적용
     */
    @Override
    public void onDraw(Canvas canvas) {
        // CompoundButton draws its own content first, and the drawables are painted over it.
        super.onDraw(canvas);
        Drawable firstDrawable, secondDrawable;

        // 애니메이션 준비 가능한 상태 확인
        if (! mAllowToPlayAnimation) {
            // Statically, unchecked shows mFirstDrawable and checked shows mSecondDrawable.
            firstDrawable = mFirstDrawable;
            secondDrawable = mSecondDrawable;
        }
        else if (isChecked()) {
            firstDrawable = mFirstDrawable;
            secondDrawable = mSecondDrawable;
        }
        else {
            // Unchecking animates from mSecondDrawable back to mFirstDrawable, so the roles swap
            // and firstDrawable is always the one shrinking away.
            firstDrawable = mSecondDrawable;
            secondDrawable = mFirstDrawable;
        }

        // 불필요한 애니메이션 처리하지 않미냐
        if (!isChecked() && !mAllowToPlayAnimation) {
            firstDrawable.draw(canvas);
        } else if (isChecked() && !mAllowToPlayAnimation) {
            secondDrawable.draw(canvas);
        } else {
            // Example: at value 0.3 the outgoing drawable is drawn at 70% and the incoming one at
            // 30%, both around mCenterPoint; at 1 only the incoming one is visible.
            float value = mAnimatingValue;
            float originValue = 1 - value;

            // draw unchecked image
            canvas.save();
            canvas.scale(originValue, originValue, mCenterPoint[0], mCenterPoint[1]);
            firstDrawable.draw(canvas);
            canvas.restore();

            // draw checked image
            canvas.save();
            canvas.scale(value, value, mCenterPoint[0], mCenterPoint[1]);
            secondDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /** draw 전에 실행된다. */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Both drawables cover the whole view, and the scaling in onDraw shrinks them around
        // mCenterPoint.
        mFirstDrawable.setBounds(0, 0, mWidth, mHeight);
        mSecondDrawable.setBounds(0, 0, mWidth, mHeight);
        mCenterPoint[0] = mWidth / 2;
        mCenterPoint[1] = mHeight / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the up event coming to this view; the down event
                // itself is not passed to CompoundButton.
                mDownTime = event.getEventTime();
                mDownX = event.getX();
                mDownY = event.getY();
                return true ;

            case MotionEvent.ACTION_UP:
                mUpTime = event.getEventTime();
                mUpX = event.getX();
                mUpY = event.getY();

                // 범위 체크

                double distance = Math.sqrt((mUpX - mDownX) * (mUpX- mDownX) + (mUpY- mDownY) * (mUpY- mDownY) );

                // 클릭 되었을 경우
                if ((distance < mWidth/2)) {
                    // An up within half the view width of the down point counts as a tap, however
                    // long the press. With width 100, a 30 px drift clicks, while a 60 px drift
                    // goes to super.onTouchEvent instead. performClick reaches setChecked with
                    // this flag already set.
                    mAllowToPlayAnimation = true;
                    performClick();
                    super.onTouchEvent(event);
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                // Move events are consumed without tracking position, because only the down and up
                // points decide a tap.
                mIsMove = true;
                return true;
        }

        return super.onTouchEvent(event);
    }

    /** 클릭 퍼폼 */
    @Override
    public boolean performClick() {
        // CompoundButton's performClick toggles the checked state, which leads into setChecked.
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // When the state is unchanged, no animator starts and super is not called.
        if (isChecked() == checked) {
            return;
        }

        // The value animates from 0 to 1 over 500 ms, and each frame stores it and redraws. The
        // end clears mAllowToPlayAnimation so later draws are static. An animation still running
        // from an earlier toggle is dropped without its end, so it clears nothing.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator = valueAnimator;
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            /** 애니메이션 종료 했으므로플래그 변경 */
            @Override
            public void onAnimationEnd(Animator animator) {
                // 애니메이션 플레이 종료
                mAllowToPlayAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the progress and redraws, and this is what advances the
                // scaling in onDraw.
                mAnimatingValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setInterpolator(AnimatorUtils.DECELERATE_INTERPOLATOR);
        valueAnimator.setDuration(500).start();

        // The state changes after the animator starts, and onDraw reads the new isChecked to pick
        // which drawable grows.
        super.setChecked(checked);
    }

    /** 이벤트 처리 가능 여부에 따라 drawable color 필터링 해준다. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // SRC_ATOP paints the color only over the drawable's own opaque pixels, so its shape stays
        // and only its color changes.
        mFirstDrawable.setColorFilter(enabled ? mEnableColor : mDisableColor, PorterDuff.Mode.SRC_ATOP);
        mSecondDrawable.setColorFilter(enabled ? mEnableColor : mDisableColor, PorterDuff.Mode.SRC_ATOP);
    }
}
