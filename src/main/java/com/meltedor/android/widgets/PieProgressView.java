/*
 * Draws a ring and, inside it, a filled wedge for a progress value held in 0..100. setProgress
 * clamps the value and invalidates; onDraw fits a square to the smaller padded side, anchors it at
 * the top-left padding corner and sweeps clockwise from the top.
 */
package com.meltedor.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress drawn as a pie: a thin ring with a filled slice of progress / 100 of the
 * circle, starting at twelve o'clock.
 */
public class PieProgressView extends View {
    private static final int COLOR = Color.GRAY;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public PieProgressView(Context context) {
        this(context, null);
    }

    public PieProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(COLOR);
        piePaint.setColor(COLOR);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        // Clamping turns -5 into 0 and 130 into 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The oval is pulled in by half the stroke width, because the stroke is centered on the
        // path; this keeps the ring inside the square.
        bounds.set(getPaddingLeft() + inset / 2, getPaddingTop() + inset / 2,
                getPaddingLeft() + size - inset / 2, getPaddingTop() + size - inset / 2);
        canvas.drawOval(bounds, ringPaint);
        // Moves each edge in by a full stroke width, so the wedge leaves a gap of half a stroke
        // inside the ring.
        bounds.inset(inset, inset);
        // Starts at -90 degrees, the top; progress 25 sweeps 90 degrees, and useCenter true closes
        // the arc into a wedge.
        canvas.drawArc(bounds, -90, 360f * progress / 100, true, piePaint);
    }
}
