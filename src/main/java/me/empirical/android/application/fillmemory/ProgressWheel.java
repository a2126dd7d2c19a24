/*
 * Draws a round gauge in three layers, from back to front: a full ring in the rim colour, an arc
 * in the bar colour starting at twelve o'clock and sweeping clockwise for the given number of
 * degrees, and text centred inside. setText and setProgress store their value and call invalidate,
 * and onDraw repaints using it. The paints and bounds are made once and reused on each draw.
 */
package me.empirical.android.application.fillmemory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The memory gauge: a ring, an arc of the set number of degrees (0 to 360) over it, and the set
 * text in its centre.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String text = "";
    private int progress;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(12 * density);
        rimPaint.setColor(getResources().getColor(R.color.wheelRim));
        // Copies the rim's stroke style and width, so the arc lies exactly on the ring and only
        // its colour differs.
        barPaint.set(rimPaint);
        barPaint.setColor(getResources().getColor(R.color.wheelBar));
        textPaint.setColor(getResources().getColor(R.color.wheelText));
        textPaint.setTextSize(28 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so inset by half its width to keep it
        // unclipped. At density 2 the stroke is 24 px, so a 200 px view gets bounds from 12 to
        // 188.
        float inset = rimPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // -90 degrees is the top; a progress of 180 fills the right half.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // ascent is negative and descent positive. With -40 and 10, the baseline sits 15 px below
        // the centre, which centres the glyphs vertically.
        float baseline = bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(text, bounds.centerX(), baseline, textPaint);
    }
}
