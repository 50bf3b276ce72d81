/*
 * Replaces a run of text with a rounded rectangle in a fixed background colour, widened by the
 * corner radius on each side. The same text is then redrawn on top of it in the black2 colour
 * resource.
 */
package com.landelia.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.landelia.android.R;

public class RadiusBackgroundSpan extends ReplacementSpan {

    /**
     * Width computed in getSize and reused by draw, so draw depends on getSize having run first
     * for the same text.
     */
    private int mSize;
    private int mColor;
    private int mRadius;
    private Context mContext;

    public RadiusBackgroundSpan(int color, int radius, Context mContext) {
        this.mColor = color;
        this.mRadius = radius;
        this.mContext = mContext;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int i, int i1, Paint.FontMetricsInt fontMetricsInt) {
        // For example, text measuring 40 px with a radius of 8 gives a width of 40 + 16 = 56.
        mSize = (int) (paint.measureText(charSequence, i, i1) + mRadius * 2);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int i, int i1, float v, int i2, int i3, int i4, Paint paint) {
        paint.getColor();
        paint.setColor(mColor);
        paint.setAntiAlias(true);
        // The box runs from baseline plus ascent to baseline plus descent of the paint's current
        // font, so it covers the full glyph height of the line.
        RectF rect = new RectF(v, i3 + paint.ascent(), v + mSize, i3 + paint.descent());
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        int textColor = mContext.getResources().getColor(R.color.black2);
        paint.setColor(textColor);
        // The text starts mRadius in from the box's left edge on the same baseline. The paint
        // keeps the text colour after this call.
        canvas.drawText(charSequence, i, i1, v + mRadius, i3, paint);
    }
}
