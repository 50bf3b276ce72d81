/*
 * Draws a text label as a gray pill with dark text, sized from the text itself. init measures the
 * text with the text paint and fixes width and height. setBounds forces the stored bounds to that
 * size, and draw paints the pill and then the text centred in it. invalidateDrawable runs init
 * again with new text and asks for a redraw. On the first init, empty or null text leaves the
 * paints unset, and draw then does nothing.
 */
package com.landelia.android.activity.storeEvaluate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.landelia.android.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class TagDrawable extends Drawable {

    private Context context;
    private String text;
    private int width;
    private int height;
    private Paint bgPaint;
    private Paint textPaint;

    public TagDrawable (Context context, String text) {
        init(context, text);
    }

    private void init (Context context, String text) {
        this.context = context;
        this.text = text;
        // The early return skips creating the paints and the size. After a first call with empty
        // text, bgPaint is still null and width and height are 0.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // 标签背景色
        final int bgColor = ContextCompat.getColor(context, R.color.gray4);
        // 文字颜色
        final int textColor = ContextCompat.getColor(context, R.color.black2);
        // 文字大小
        final float textSize = QMUIDisplayHelper.dpToPx(14);


        // 初始化背景画笔
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);

        // 初始化文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        // 测量文字占位区域宽高
        Rect textBounds = new Rect();
        textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
        // 标签宽 = 文字区域宽+两边padding值;标签高固定为24dp
        int horizontalCTPadding = textBounds.width() / this.text.length();
        width = textBounds.width() + horizontalCTPadding * 2;
        // The height is fixed at 24dp whatever the text size, so the 14dp text is centred inside
        // it rather than setting it.
        height = QMUIDisplayHelper.dpToPx(24);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bgPaint == null) {
            return;
        }
        Rect bounds = getBounds();
        RectF rectF = new RectF(getBounds());
        // 这里强制同标签高
        rectF.bottom = rectF.top + height;
        // The pill is drawn 8 px narrower than the bounds on the right and inset 2 px at the top
        // and bottom, so it never fills the whole bounds.
        rectF.right -= 8;
        rectF.top += 2;
        rectF.bottom -= 2;
        // 圆角半径
        int round = 360;
        canvas.drawRoundRect(rectF, round, round, bgPaint);
        // 下面处理文字绘制问题，计算绘制x,y轴起始位置（以centerY为基准）
        int saveCount = canvas.save();
        // The canvas is shifted by the bounds origin, so the text is placed relative to it; the background rect is drawn as computed.
        canvas.translate(bounds.left, bounds.top);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Font metrics top is negative and bottom is positive, so this baseline centres the glyph
        // box on centerY. Example: centerY 36, top -40 and bottom 10 give 36 + 20 - 5 = 51.
        int baseLineY = (int) (rectF.centerY() - top / 2 - bottom / 2);// 基线中间点y轴计算公式

        // Subtracting the bounds origin cancels the translate above, so the text lands at rectF's
        // centre in the canvas's original coordinates.
        canvas.drawText(text, rectF.centerX() - bounds.left, baseLineY - bounds.top, textPaint);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter below are applied to the text paint only; the background
        // paint keeps its own colour.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    /**
     * 绘制文字的话，不能设置为PixelFormat.OPAQUE
     *
     * @return PixelFormat
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Stays 0 until init has run with non-empty text.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Right and bottom are replaced by left + width and top + height, so the stored
        // bounds always have the intrinsic size.
        super.setBounds(left, top, left + width, top + height);
    }

    /**
     * 刷新数据
     *
     * @param context context
     * @param text    文字
     */
    public void invalidateDrawable(Context context, String text) {
        // The new width and height reach the stored bounds only on the next setBounds call,
        // because the current bounds are not recomputed here.
        this.init(context, text);
        invalidateSelf();
    }
}
