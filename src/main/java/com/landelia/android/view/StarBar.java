/*
 * Draws five stars in a row and fills them up to a score between 0 and 5, with one star partly
 * filled for a fractional score. Both setStarMark and touch input go through normalize, which
 * clamps the score and may round it up, then redraw and notify the listener. onMeasure sizes the
 * view from starSize and starSpacing. onDraw rebuilds the shared starPath for each star, and touch
 * maps the x position onto the same star pitch.
 */
package com.landelia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * 五星评分条。setIsTouch(true) 后可以点击、拖动评分；setIntegerMark(true) 时分数取整
 */
public class StarBar extends View {

    private static final int STAR_COUNT = 5;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    /**
     * Pixel sizes converted from 16 dp and 4 dp in the constructor; measuring, drawing and touch
     * all read them.
     */
    private int starSize;
    private int starSpacing;
    /**
     * After normalize this stays within 0..5. It is a whole number only if integerMark was on when
     * the value was set, because changing integerMark later does not re-round it.
     */
    private float starMark = 0f;
    private boolean integerMark = false;
    private boolean isTouch = false;
    private OnStarChangeListener onStarChangeListener;

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        starSize = QMUIDisplayHelper.dp2px(context, 16);
        starSpacing = QMUIDisplayHelper.dp2px(context, 4);
        fillPaint.setColor(0xFFFFB400);
        emptyPaint.setColor(0xFFE0E0E0);
    }

    public void setIsTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    public void setOnStarChangeListener(OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    public float getStarMark() {
        return starMark;
    }

    /**
     * 设置分数（0 到 5），分数改变时回调监听
     */
    public void setStarMark(float mark) {
        // The listener receives the normalized value, so 7.2 arrives as 5. A direct call notifies
        // even when the value is unchanged; only the touch path checks for a change first.
        starMark = normalize(mark);
        invalidate();
        if (onStarChangeListener != null) {
            onStarChangeListener.onStarChange(starMark);
        }
    }

    /**
     * Clamps to 0..STAR_COUNT first and then rounds up when integerMark is set, so 2.1 becomes 3
     * and 0 stays 0. Rounding after the clamp cannot leave the range.
     */
    private float normalize(float mark) {
        if (mark < 0) {
            mark = 0;
        }
        if (mark > STAR_COUNT) {
            mark = STAR_COUNT;
        }
        if (integerMark) {
            mark = (float) Math.ceil(mark);
        }
        return mark;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 16 dp stars and 4 dp gaps the content is 5×16 + 4×4 = 96 dp wide plus horizontal
        // padding. resolveSize lets an exact or smaller parent spec override this width.
        int width = starSize * STAR_COUNT + starSpacing * (STAR_COUNT - 1) + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each star starts one pitch (starSize + starSpacing) to the right of the one before
            // it.
            float left = getPaddingLeft() + i * (starSize + starSpacing);
            buildStar(left, top);
            // The empty paint goes under every star, so the unfilled part of a partly filled star
            // still shows it.
            canvas.drawPath(starPath, emptyPaint);
            // This is how much of star i the score covers. With starMark 2.5, stars 0 and 1 get
            // 2.5 and 1.5 and are drawn full. Star 2 gets 0.5 and shows its left half. Stars 3 and
            // 4 get negative values and stay empty.
            float fill = starMark - i;
            if (fill >= 1) {
                canvas.drawPath(starPath, fillPaint);
            } else if (fill > 0) {
                // save and restore limit the clip to this one star, so the next stars draw
                // unclipped.
                canvas.save();
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top) {
        // Places ten points 36° apart, alternating the outer radius r at even i with the inner
        // radius 0.4r at odd i. Starting at −90° puts the first point straight above the centre.
        float r = starSize / 2f;
        float cx = left + r;
        float cy = top + r;
        float inner = r * 0.4f;
        // The path object is shared by all five stars, so it is cleared before each one is built.
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            float px = (float) (cx + radius * Math.cos(angle));
            float py = (float) (cy + radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is off, events get the default View handling and the score cannot change by
        // touch.
        if (!isTouch) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // x is measured from the content's left edge and divided by the star pitch, so the
                // gaps count as part of each star. With 16/4 dp, the right edge of the fifth star
                // lies at 96/20 = 4.8. A touch left of the padding gives a negative value, which
                // is clamped to 0.
                float x = event.getX() - getPaddingLeft();
                float mark = x / (starSize + starSpacing);
                // Compares the normalized candidate with the current score, so dragging within the
                // same rounded star does not notify again.
                if (normalize(mark) != starMark) {
                    setStarMark(mark);
                }
                // Claiming every event keeps the later events of the same gesture coming to this
                // view.
                return true;
            default:
                return true;
        }
    }
}
