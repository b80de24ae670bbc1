/*
 * Draws a three-segment pill-shaped toggle and tracks which segment is selected: the left segment
 * is a half disc, a rectangle and a slanted triangle; the center segment is a rectangle with a
 * triangle on each side; the right segment mirrors the left. onSizeChanged must run before drawing
 * or touch tests, because it computes every rectangle and triangle vertex from the view size. A
 * touch-down maps the point to a segment through rectangle bounds and then triangle tests, stores
 * the new position, notifies the listener and starts an animator. Each animator frame calls
 * setCustomAnim, which fades the new segment in and the previous one out by changing paint alphas.
 */
package com.veltevex.napalarm.deskclock.widget.toggle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltevex.minwanutils.opengles.Geometry;
import com.veltevex.minwanutils.paint.PaintBuilder;
import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.ThemeUtils;
import com.veltevex.napalarm.deskclock.provider.Alarm;
import com.veltevex.napalarm.deskclock.provider.Nap;

public class TrapezoidToggle extends View implements View.OnTouchListener {

    /**
     * Alpha fraction for segments that are not selected; 255 * 0.3 truncates to 76.
     */
    public static final float UNSELECTED_ALPHA = 0.3f;

    /**
     * Milliseconds, used both as the animator length and as the window in setSelectedPos that
     * decides whether the previous position is replaced.
     */
    public static final int ANIM_DURATION = 300;
    public float mHeight, mWidth;
    /**
     * Pixel gap between neighbouring segments; the constructor replaces it with the styled
     * dimension rounded up.
     */
    public float mPaddingSpace = 8;
    public Paint mLeftObjectFillPaint = null, mRightObjectFillPaint = null, mCenterObjectFillPaint = null;
    public Paint mLeftTextPaint = null, mRightTextPaint = null, mCenterTextPaint = null;
    public RectF mLeftRect, mRightRect, mCenterRect, mLeftArcRectF, mRightArcRectF;
    public RectF mLeftTextRectF, mRightTextRectF;
    public Rect mTempRect;

    public int mLeftColor, mRightColor, mCenterColor, mTextColor;
    /**
     * Vertex sets filled by onSizeChanged: set 1 is the left segment's slant and the center's left
     * slant, set 2 is the center's right slant and the right segment's slant.
     */
    public Geometry.Point[] mLeftTrianglePoints1 = new Geometry.Point[3], mRightTrianglePoints1 = new Geometry.Point[3],
            mLeftTrianglePoints2 = new Geometry.Point[3], mRightTrianglePoints2 = new Geometry.Point[3];

    public Animator mAnim = null;
    public String mLeftText, mRightText, mCenterText;
    public boolean mIsForceUsingAppColorAccent;

    /**
     * Selected segment: 0 left, 1 center, 2 right; paired with mPrevSelectedPos so setCustomAnim
     * knows which segment to fade out.
     */
    public int mSelectedPos = 0;
    public int mPrevSelectedPos = 0;
    /**
     * Wall-clock time of the last changeSelectedPos call, compared in setSelectedPos against
     * ANIM_DURATION.
     */
    public long mLastTimeChangePos = 0;
    /**
     * Angle of each slanted edge from vertical; the horizontal run of a slant is tan(angle) times
     * the height.
     */
    public float mTriangleUpperDegree = 30;
    public float mTriangleWidth = 0;
    public float mLeftRectangleWidth = 0;
    public float mRightRectangleWidth = 0;
    public float mCenterRectangleWidth = 0;
    /**
     * Called after a touch changes the selection; getSelectedPos already returns the new position
     * when it fires.
     */
    public interface OnChangeSelectedTrapezoidListener {
        void onChangeSelectedTrapezoid();
    }

    public OnChangeSelectedTrapezoidListener mListener;
    public TrapezoidToggle(Context context) {
        this(context, null, 0);
    }

    public TrapezoidToggle(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads colors, labels and padding from the styled attributes, then builds three fill paints
     * and three text paints that share the same text color, size and bold setting.
     */
    public TrapezoidToggle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources res = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TrapezoidToggle);
        mIsForceUsingAppColorAccent = a.getBoolean(R.styleable.TrapezoidToggle_trapezoidForceAccentColor, false);

        // When the accent flag is set, all three segments take the theme accent and the
        // per-segment color attributes are ignored.
        if (mIsForceUsingAppColorAccent) {
            mLeftColor = ThemeUtils.getThemeColor(context, R.attr.colorAccent);
            mRightColor = ThemeUtils.getThemeColor(context, R.attr.colorAccent);
            mCenterColor = ThemeUtils.getThemeColor(context, R.attr.colorAccent);
        } else {
            mLeftColor = a.getColor(R.styleable.TrapezoidToggle_trapezoidLeftColor, res.getColor(R.color.colorAccent_60p));
            mRightColor = a.getColor(R.styleable.TrapezoidToggle_trapezoidRightColor, res.getColor(R.color.colorAccent_60p));
            mCenterColor = a.getColor(R.styleable.TrapezoidToggle_trapezoidCenterColor, res.getColor(R.color.colorAccent_60p));
        }

        mTextColor = a.getColor(R.styleable.TrapezoidToggle_trapezoidTextColor, res.getColor(R.color.white));

        mLeftText = a.getString(R.styleable.TrapezoidToggle_trapezoidLeftText);
        // The default of 8 is in pixels, not dp; a padding of 7.2 px becomes 8 after rounding up.
        mPaddingSpace = a.getDimension(R.styleable.TrapezoidToggle_trapezoidPadding, 8);

        // round the padding up to a whole pixel
        mPaddingSpace = (float) Math.ceil(mPaddingSpace);

        // An absent or empty label attribute falls back to a string resource, so each text is
        // non-null when drawCenterTextInsideRect measures it.
        if (TextUtils.isEmpty(mLeftText)) {
            mLeftText = res.getString(R.string.swipe_to_dismiss);
        }

        mRightText = a.getString(R.styleable.TrapezoidToggle_trapezoidRightText);
        if (TextUtils.isEmpty(mRightText)) {
            mRightText = res.getString(R.string.shake);
        }

        mCenterText = a.getString(R.styleable.TrapezoidToggle_trapezoidCenterText);
        if (TextUtils.isEmpty(mCenterText)) {
            mCenterText = res.getString(R.string.smile);
        }

        // All attribute reads happen before this recycle; reading the TypedArray afterwards is not
        // allowed.
        a.recycle();

        mLeftObjectFillPaint = PaintBuilder.from(mLeftColor).build();
        mRightObjectFillPaint = PaintBuilder.from(mRightColor).build();
        mCenterObjectFillPaint = PaintBuilder.from(mCenterColor).build();

        mLeftTextPaint = PaintBuilder.from(mTextColor).build();
        mRightTextPaint = PaintBuilder.from(mTextColor).build();
        mCenterTextPaint = PaintBuilder.from(mTextColor).build();


        mLeftTextPaint.setTextAlign(Paint.Align.LEFT);
        mRightTextPaint.setTextAlign(Paint.Align.LEFT);
        mCenterTextPaint.setTextAlign(Paint.Align.LEFT);

        mLeftTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.trapezoid_text_size));
        mRightTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.trapezoid_text_size));
        mCenterTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.trapezoid_text_size));

        mLeftObjectFillPaint.setStyle(Paint.Style.FILL);
        mRightObjectFillPaint.setStyle(Paint.Style.FILL);
        mCenterObjectFillPaint.setStyle(Paint.Style.FILL);

        mLeftTextPaint.setStyle(Paint.Style.FILL);
        mRightTextPaint.setStyle(Paint.Style.FILL);
        mCenterTextPaint.setStyle(Paint.Style.FILL);

        mLeftTextPaint.setFakeBoldText(true);
        mRightTextPaint.setFakeBoldText(true);
        mCenterTextPaint.setFakeBoldText(true);

        mLeftRect = new RectF();
        mRightRect = new RectF();
        mCenterRect = new RectF();

        mLeftArcRectF = new RectF();
        mRightArcRectF = new RectF();

        mLeftTextRectF = new RectF();
        mRightTextRectF = new RectF();

        mTempRect = new Rect();

        // Animates the "customAnim" property toward 0.7, so each frame calls setCustomAnim; 0.7
        // plus UNSELECTED_ALPHA brings the selected segment to full alpha.
        mAnim = ObjectAnimator.ofFloat(this, "customAnim", new float[]{
                0.7f}).setDuration(ANIM_DURATION);

        setOnTouchListener(this);
    }

    /**
     * Detect which part is touched
     *
     * @return touched position (0: left, 1: center, 2: right)
     */
    private int detectTouchPos(float x, float y) {

        // Plain rectangle zones are checked first; only x values in the two slanted bands reach
        // the triangle tests.
        if (x <= mLeftRectangleWidth) {
            return 0;
        }

        if (x >= mWidth - mRightRectangleWidth) {
            return 2;
        }

        // The center zone lies strictly between the inner edges of the slant bands, with no
        // padding subtracted, so x values inside the padding next to a slant count as center here.
        if (x > mLeftRectangleWidth + mTriangleWidth && x < (mWidth - mRightRectangleWidth - mTriangleWidth)) {
            return 1;
        }

        // triangle of the left part
        if (isPointInsideTriangle(new Geometry.Point(x, y, 0), mLeftTrianglePoints1[0], mLeftTrianglePoints1[1], mLeftTrianglePoints1[2])) {
            return 0;
        }

        // left triangle of the center part
        if (isPointInsideTriangle(new Geometry.Point(x, y, 0), mRightTrianglePoints1[0], mRightTrianglePoints1[1], mRightTrianglePoints1[2])) {
            return 1;
        }

        // right triangle of the center part
        if (isPointInsideTriangle(new Geometry.Point(x, y, 0), mLeftTrianglePoints2[0], mLeftTrianglePoints2[1], mLeftTrianglePoints2[2])) {
            return 1;
        }

        // triangle of the right part
        if (isPointInsideTriangle(new Geometry.Point(x, y, 0), mRightTrianglePoints2[0], mRightTrianglePoints2[1], mRightTrianglePoints2[2])) {
            return 2;
        }

        // A point in none of the triangles, such as one in the padding gaps, goes to the nearer
        // side.
        return x < mWidth / 2 ? 0 : 2;
    }

    /**
     * Same-side test: s is inside when the three edge cross products have the same sign; a zero
     * product counts with the non-negative ones, so points on an edge can fall either way
     * depending on vertex order.
     */
    private boolean isPointInsideTriangle(Geometry.Point s, Geometry.Point a, Geometry.Point b, Geometry.Point c) {
        boolean b1, b2, b3;

        b1 = sign(s, a, b) < 0.0f;
        b2 = sign(s, b, c) < 0.0f;
        b3 = sign(s, c, a) < 0.0f;

        return ((b1 == b2) && (b2 == b3));
    }

    /**
     * Two-dimensional cross product of (p1 - p3) and (p2 - p3); its sign tells which side of the
     * line p3-p2 the point p1 is on, and z is ignored.
     */
    private float sign(Geometry.Point p1, Geometry.Point p2, Geometry.Point p3) {
        return (p1.x - p3.x) * (p2.y - p3.y) - (p2.x - p3.x) * (p1.y - p3.y);
    }

    /**
     * Draw right part.
     */
    public void drawRightPart(Canvas canvas, Paint paint) {
        // Sweeping 180 degrees from 270 with the center included fills the right half of the
        // square arc rect, giving the rounded right end.
        canvas.drawArc(mRightArcRectF, 270, 180, true, paint);
        // Spans from the right rectangle's inner edge to the arc center at mWidth - mHeight / 2,
        // joining the triangle to the half disc.
        canvas.drawRect(mWidth - mRightRectangleWidth, 0, mRightRect.right, mHeight, mRightObjectFillPaint);
        drawTriangle(mRightTrianglePoints2[0], mRightTrianglePoints2[1], mRightTrianglePoints2[2], paint, canvas);
        drawRightText(canvas, mRightTextPaint);
    }

    /**
     * Draw center parts.
     */
    public void drawCenterPart(Canvas canvas, Paint paint) {
        // Spans from the left slant's outer x (left width + triangle width + padding) to the right
        // slant's inner x (width - right width - triangle width - padding).
        canvas.drawRect((mRightTrianglePoints1[2].x), 0, mLeftTrianglePoints2[1].x, mHeight, mCenterObjectFillPaint);
        drawTriangle(mLeftTrianglePoints2[0], mLeftTrianglePoints2[1], mLeftTrianglePoints2[2], paint, canvas);
        drawTriangle(mRightTrianglePoints1[0], mRightTrianglePoints1[1], mRightTrianglePoints1[2], paint, canvas);
        drawCenterText(canvas, mCenterTextPaint);
    }

    /**
     * Draw left part.
     */
    public void drawLeftPart(Canvas canvas, Paint paint) {
        // Draw Left-Circular
        canvas.drawArc(mLeftArcRectF, 90, 180, true, paint);
        // Draw Left-Rectangle
        canvas.drawRect(mLeftRect.left, mLeftRect.top, (mLeftRectangleWidth), mHeight, paint);
        // Draw Left-Triangle
        drawTriangle(mLeftTrianglePoints1[0], mLeftTrianglePoints1[1], mLeftTrianglePoints1[2], paint, canvas);

        drawLeftText(canvas, mLeftTextPaint);
    }

    /**
     * Draw left text inside mLeftTextRectF
     */
    public void drawLeftText(Canvas canvas, Paint textPaint) {
        drawCenterTextInsideRect(canvas, textPaint, mLeftText, mLeftTextRectF);
    }

    /**
     * Draw right text inside mRightTextRectF.
     */
    public void drawRightText(Canvas canvas, Paint paint) {
        drawCenterTextInsideRect(canvas, paint, mRightText, mRightTextRectF);
    }

    /**
     * Draw center text inside mCenterRect.
     */
    public void drawCenterText(Canvas canvas, Paint paint) {
        drawCenterTextInsideRect(canvas, paint, mCenterText, mCenterRect);
    }

    /**
     * Draw triangle with points, paint and canvas
     */
    public void drawTriangle(Geometry.Point point1, Geometry.Point point2, Geometry.Point point3, Paint paint, Canvas canvas) {
        // A new path is built on every call, once per triangle per frame.
        Path trapezoidPath = new Path();
        trapezoidPath.setFillType(Path.FillType.EVEN_ODD);
        trapezoidPath.moveTo(point1.x, point1.y);
        trapezoidPath.lineTo(point2.x, point2.y);
        trapezoidPath.lineTo(point3.x, point3.y);
        trapezoidPath.close();
        canvas.drawPath(trapezoidPath, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        // A zero-sized view has nothing to draw.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Each part is passed its own fill paint, whose alpha setCustomAnim or
        // setStartStateWithoutAnim has set.
        drawLeftPart(canvas, mLeftObjectFillPaint);
        drawRightPart(canvas, mRightObjectFillPaint);
        drawCenterPart(canvas, mCenterObjectFillPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: h 100 and w 600 give a triangle width of ceil(57.74) = 58, left and right
        // widths of ceil((600 - 116) / 3) = 162, and a center width of ceil(600 - 324) = 276.
        mTriangleWidth = (float) Math.ceil(Math.tan(Math.toRadians(mTriangleUpperDegree)) * h);
        // left and right share the same width, the center takes the rest
        mRightRectangleWidth = mLeftRectangleWidth = (float) Math.ceil(((w - mTriangleWidth * 2) / 3));
        mCenterRectangleWidth = (float) Math.ceil(w - mRightRectangleWidth - mRightRectangleWidth);
        // An odd height is reduced by one, for example 101 becomes 100, and all shapes use this
        // reduced height.
        mHeight = h % 2 != 0 ? h - 1 : h;
        mWidth = w;

        Geometry.Point firstTopPoint = new Geometry.Point(),
                firstBottomPoint = new Geometry.Point(),
                firstEndPoint = new Geometry.Point();

        // Left slant: top at the left rectangle's edge, bottom corner at that edge plus the
        // triangle width, so the slant leans right as it goes down.
        firstTopPoint.set(mLeftRectangleWidth, 0, 0);
        firstBottomPoint.set(mLeftRectangleWidth, mHeight, 0);
        firstEndPoint.set(mLeftRectangleWidth + mTriangleWidth, mHeight, 0);

        mLeftTrianglePoints1[0] = firstTopPoint;
        mLeftTrianglePoints1[1] = firstBottomPoint;
        mLeftTrianglePoints1[2] = firstEndPoint;

        firstTopPoint = new Geometry.Point();
        firstBottomPoint = new Geometry.Point();
        firstEndPoint = new Geometry.Point();

        // Right-part-of-First-Trapezoid
        firstTopPoint.set(mLeftRectangleWidth + mPaddingSpace, 0, 0);
        firstBottomPoint.set(mRightRectangleWidth + mTriangleWidth + mPaddingSpace, 0, 0);
        firstEndPoint.set(mRightRectangleWidth + mTriangleWidth + mPaddingSpace, mHeight, 0);

        // Center's left triangle fills the area above that slant, moved right by the padding; its
        // x uses mRightRectangleWidth, which equals mLeftRectangleWidth.
        mRightTrianglePoints1[0] = firstTopPoint;
        mRightTrianglePoints1[1] = firstBottomPoint;
        mRightTrianglePoints1[2] = firstEndPoint;

        // Left-part-of-Second-Trapezoid
        Geometry.Point secondTopPoint = new Geometry.Point(),
                secondBottomPoint = new Geometry.Point(),
                secondEndPoint = new Geometry.Point();

        // Center's right triangle sits below a slant that mirrors the left one, moved left by the
        // padding.
        secondTopPoint.set(mWidth - mRightRectangleWidth - mTriangleWidth - mPaddingSpace, 0, 0);
        secondBottomPoint.set(mWidth - mRightRectangleWidth - mTriangleWidth - mPaddingSpace, mHeight, 0);
        secondEndPoint.set(mWidth - mRightRectangleWidth - mPaddingSpace, mHeight, 0);

        mLeftTrianglePoints2[0] = secondTopPoint;
        mLeftTrianglePoints2[1] = secondBottomPoint;
        mLeftTrianglePoints2[2] = secondEndPoint;

        secondTopPoint = new Geometry.Point();
        secondBottomPoint = new Geometry.Point();
        secondEndPoint = new Geometry.Point();

        // Right-part-of-Second-Trapezoid
        secondTopPoint.set(mWidth - mRightRectangleWidth, 0, 0);
        secondBottomPoint.set(mWidth - mRightRectangleWidth, mHeight, 0);
        secondEndPoint.set(mWidth - mRightRectangleWidth - mTriangleWidth, 0, 0);

        // Right segment's triangle fills above the same slant, with its right angle at the top of
        // the right rectangle's inner edge.
        mRightTrianglePoints2[0] = secondTopPoint;
        mRightTrianglePoints2[1] = secondBottomPoint;
        mRightTrianglePoints2[2] = secondEndPoint;

        // Text rects end halfway across each slant, so the left label centers in [0, left width +
        // triangle width / 2] and the center label between the two slant midpoints.
        mLeftRect.set(mHeight / 2 + 0, 0, mLeftRectangleWidth + mTriangleWidth / 2, mHeight);
        mRightRect.set(mWidth - mRightRectangleWidth - (mTriangleWidth / 2), 0, (mWidth - mHeight / 2), mHeight);
        mCenterRect.set((mLeftRectangleWidth + mTriangleWidth / 2), 0, (mWidth - mRightRectangleWidth - mTriangleWidth / 2), mHeight);

        // A square of side mHeight at each end supplies the half-disc arcs.
        mLeftArcRectF.set(0, 0, mHeight, mHeight);
        mRightArcRectF.set(mWidth - mHeight, 0, mWidth, mHeight);

        mLeftTextRectF.set(0, 0, mLeftRect.right, mHeight);
        mRightTextRectF.set(mRightRect.left, 0, mWidth, mHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // While the fade runs, every event is consumed and ignored, so a segment cannot be chosen
        // mid-animation.
        if (mAnim != null && mAnim.isRunning()) {
            return true;
        }

        int touchedPos;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                touchedPos = detectTouchPos(x, y);
                // Touching the selected segment does nothing, so no notification or animation
                // happens for it.
                if (touchedPos != mSelectedPos) {
                    changeSelectedPos(touchedPos, true);
                }
                return true;
        }

        // Only down events are consumed; all others are returned unhandled.
        return false;
    }

    /**
     * The position is stored before the listener is called, and the animation starts last.
     */
    public void changeSelectedPos(int pos, boolean isNeedNotify) {
        setSelectedPos(pos);
        // Stamped after setSelectedPos, so the next call measures time from this change.
        mLastTimeChangePos = System.currentTimeMillis();

        if (isNeedNotify) {
            notifyChange();
        }

        mAnim.start();
    }

    /**
     * Maps dismiss type 1 to the right segment, 2 to the center and 0 to the left; any other type
     * leaves the position unchanged. No alpha is updated and no animation starts.
     */
    public void setSelectedPos(Alarm alarm) {
        switch (alarm.dismissType) {
            case 1:
                setSelectedPos(2);
                break;
            case 2:
                setSelectedPos(1);
                break;
            case 0:
                setSelectedPos(0);
                break;
        }
    }

    public void setSelectedPos(Nap nap) {
        switch (nap.dismissType) {
            case 1:
                setSelectedPos(2);
                break;
            case 2:
                setSelectedPos(1);
                break;
            case 0:
                setSelectedPos(0);
                break;
        }
    }

    /**
     * Convert from dismiss-type to position.
     *
     * @param dismissType dismiss type
     * @return pos (detail: {@link #mSelectedPos})
     */
    public int convertDismissTypeToPosition(int dismissType) {
        // Same mapping as setSelectedPos(Alarm), with unknown types mapped to 0, the left segment.
        switch (dismissType) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 0:
                return 0;
        }

        return 0;
    }

    /**
     * mSelectedPos detail: <br />
     * <ul>
     * <li>0: Left trapezoid</li>
     * <li>1: Center trapezoid</li>
     * <li>2: Right trapezoid</li>
     * </ul>
     */
    public void setSelectedPos(int pos) {
        // Within 300 ms of the last change the previous position is kept: changing 0 to 1 at t=0
        // and 1 to 2 at t=100 leaves previous 0, so setCustomAnim fades the left segment rather
        // than the center one.
        if ((System.currentTimeMillis() - mLastTimeChangePos) > ANIM_DURATION) {
            mPrevSelectedPos = mSelectedPos;
        }
        mSelectedPos = pos;
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

    private void drawCenterTextInsideRect(Canvas canvas, Paint textPaint, String text, RectF rectF) {
        // Centering uses the measured glyph bounds rather than font metrics, so each label is
        // centered on its own ink.
        final float h = rectF.height();
        final float w = rectF.width();
        textPaint.getTextBounds(text, 0, text.length(), mTempRect);
        // Subtracting the bounds' left offset lines up the first glyph's ink with the centered
        // box.
        float x = (w / 2f) - (mTempRect.width() / 2f) - mTempRect.left + rectF.left;
        // Example: h 100 with bounds top -16 and bottom 4 gives baseline 56, so the ink spans 40
        // to 60 around 50; y adds no rect top, which matches since every text rect starts at 0.
        float y = (h / 2f) + (mTempRect.height() / 2f) - mTempRect.bottom;
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * Nothing is sent when no listener is set.
     */
    private void notifyChange() {
        if (mListener != null) {
            mListener.onChangeSelectedTrapezoid();
        }
    }

    /**
     * Called by the "customAnim" animator after the selected position changes.
     */
    public void setCustomAnim(float val) {
        // Set alpha for selected trapezoid
        if (mSelectedPos == 0) {
            // At val 0.7 the selected segment reaches 255 while the previous one reaches 255 *
            // 0.3, giving the same end state as setStartStateWithoutAnim.
            mLeftObjectFillPaint.setAlpha((int) (255 * (UNSELECTED_ALPHA + val)));
            mLeftTextPaint.setAlpha((int) (255 * (UNSELECTED_ALPHA + val)));

            // Only the previous segment fades out; the third segment keeps its alpha, and when
            // previous equals selected nothing fades.
            if (mPrevSelectedPos == 2) {
                mRightObjectFillPaint.setAlpha((int) (255 * (1 - val)));
                mRightTextPaint.setAlpha((int) (255 * (1 - val)));
            } else if (mPrevSelectedPos == 1) {
                mCenterObjectFillPaint.setAlpha((int) (255 * (1 - val)));
                mCenterTextPaint.setAlpha((int) (255 * (1 - val)));
            }

        } else if (mSelectedPos == 1) {
            mCenterObjectFillPaint.setAlpha((int) (255 * (UNSELECTED_ALPHA + val)));
            mCenterTextPaint.setAlpha((int) (255 * (UNSELECTED_ALPHA + val)));

            if (mPrevSelectedPos == 2) {
                mRightObjectFillPaint.setAlpha((int) (255 * (1 - val)));
                mRightTextPaint.setAlpha((int) (255 * (1 - val)));
            } else if (mPrevSelectedPos == 0) {
                mLeftObjectFillPaint.setAlpha((int) (255 * (1 - val)));
                mLeftTextPaint.setAlpha((int) (255 * (1 - val)));
            }

        } else if (mSelectedPos == 2) {
            mRightObjectFillPaint.setAlpha((int) (255 * (UNSELECTED_ALPHA + val)));
            mRightTextPaint.setAlpha((int) (255 * (UNSELECTED_ALPHA + val)));

            if (mPrevSelectedPos == 0) {
                mLeftObjectFillPaint.setAlpha((int) (255 * (1 - val)));
                mLeftTextPaint.setAlpha((int) (255 * (1 - val)));
            } else if (mPrevSelectedPos == 1) {
                mCenterObjectFillPaint.setAlpha((int) (255 * (1 - val)));
                mCenterTextPaint.setAlpha((int) (255 * (1 - val)));
            }
        }

        // Redraws each frame so the new alphas show.
        invalidate();
    }

    public void setOnChangeListener(OnChangeSelectedTrapezoidListener listener) {
        mListener = listener;
    }

    /**
     * The selected position is drawn fully opaque, the others with {@link #UNSELECTED_ALPHA}.
     *
     * @param pos (detail: {@link #mSelectedPos})
     */
    public void setStartStateWithoutAnim(int pos) {
        // Sets the alphas at once, for example when first showing a stored choice, while the
        // selection logic stays the same as a touch.
        setSelectedPos(pos);
        // During a running fade the new position is stored but the animator is left to set the
        // paints.
        if (mAnim.isRunning()) {
            return;
        }

        // Selected segment at 255, the others at 76.
        if (mSelectedPos == 0) {
            mLeftObjectFillPaint.setAlpha(255);
            mRightObjectFillPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));
            mCenterObjectFillPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));

            mLeftTextPaint.setAlpha(255);
            mRightTextPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));
            mCenterTextPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));

        } else if (mSelectedPos == 1) {
            mCenterObjectFillPaint.setAlpha(255);
            mRightObjectFillPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));
            mLeftObjectFillPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));

            mCenterTextPaint.setAlpha(255);
            mRightTextPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));
            mLeftTextPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));
        } else if (mSelectedPos == 2) {
            mRightObjectFillPaint.setAlpha(255);
            mLeftObjectFillPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));
            mCenterObjectFillPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));

            mRightTextPaint.setAlpha(255);
            mLeftTextPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));
            mCenterTextPaint.setAlpha((int) (255 * UNSELECTED_ALPHA));
        }
        invalidate();
    }
}
