/*
 * Each setter stores a value in a paint or field and calls invalidate, so onDraw repaints the ring
 * and label from that shared state on the next frame. The two paints and the bounds rectangle are
 * created once and reused on every draw. Stroke width and colour live only in ringPaint, and
 * onDraw reads them back from it.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0-100), with the percentage in
 * its middle unless hidden.
 */
public class CircularProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int progress = 0;
    private boolean showText = true;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(10);
        ringPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    public void setProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setProgressWidth(int width) {
        ringPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamps into 0..100. For example, 150 draws a full ring labelled 100%, and -5 draws no
        // arc and the label 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void showProgressText(boolean show) {
        showText = show;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting the bounds by half the width keeps the
        // whole ring inside the view. With width 10 the bounds start 5 pixels in from each edge.
        float inset = ringPaint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at -90 degrees, which is twelve o'clock, and sweeps clockwise. Progress 25 gives
        // 360 * 25 / 100 = 90 degrees.
        canvas.drawArc(ringBounds, -90, 360f * progress / 100, false, ringPaint);
        if (showText) {
            textPaint.setTextSize(Math.min(getWidth(), getHeight()) / 4f);
            // Ascent is negative and descent is positive, so subtracting their mean moves the
            // baseline down by half the glyph height and centres the text vertically.
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
        }
    }
}
