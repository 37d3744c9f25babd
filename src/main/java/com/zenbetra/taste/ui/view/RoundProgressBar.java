/*
 * Draws a thin ring whose white arc grows clockwise from twelve o'clock over a faint track as
 * progress goes from 0 to 100, and writes the value as a percentage in the centre. setProgress
 * clamps and stores the value under the view's lock, then requests a redraw that onDraw performs
 * on the UI thread. Stroke and text sizes are turned from density-independent units into pixels
 * once, at construction.
 */
package com.zenbetra.taste.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) and shows it as a
 * percentage in the middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Guarded by this object's lock and kept within 0..MAX: it starts at 0 and setProgress clamps
     * every new value.
     */
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes scale with screen density: at density 2, strokes are 6 px wide and the text is 24
        // px.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public synchronized void setProgress(int progress) {
        // postInvalidate, rather than invalidate, is what lets this be called off the UI thread.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // The stroke is centred on the path, so subtracting its full width keeps the ring inside
        // the view: a 100x100 view with a 6 px stroke gives radius 44.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Read once, so the arc and the label show the same value even if setProgress runs during
        // drawing.
        int current = getProgress();
        // The arc starts at -90 degrees, the top; progress 25 sweeps 90 degrees, ending at three
        // o'clock.
        canvas.drawArc(oval, -90, 360f * current / MAX, false, progressPaint);
        // ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the digits vertically on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(current + "%", cx, textY, textPaint);
    }
}
