/*
 * Draws a circular progress ring. setMax and setProgress keep max and progress in range and
 * request a redraw. onDraw paints the full faint track, then a white arc over it whose sweep is
 * progress out of max.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around the mini player's play button: a faint full circle with an arc drawn over it
 * for the share of progress out of max.
 */
public class DonutProgressNew extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private float progress;

    public DonutProgressNew(Context context) {
        this(context, null);
    }

    public DonutProgressNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A stroke three dp wide, shared by the track and the arc.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(64, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        // A max of zero or less becomes 1, so the division in onDraw never divides by zero.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped to 0..max against the current max, so the arc never sweeps backwards or past a
        // full circle.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pulls the oval in by half the stroke width so the stroke is not clipped at the view's
        // edges.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        // Starts at the top (-90 degrees) and sweeps clockwise; progress 25 of max 100 sweeps 90
        // degrees, a quarter ring.
        canvas.drawArc(bounds, -90, 360 * progress / max, false, progressPaint);
    }
}
