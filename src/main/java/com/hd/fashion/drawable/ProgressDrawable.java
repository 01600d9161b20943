/*
 * Draws a white 270-degree arc and spins it by rescheduling itself as a Runnable through the
 * drawable's callback. start queues the first frame. Each run advances the angle, invalidates, and
 * queues the next frame while running. stop clears the flag and removes any queued frame.
 */
package com.hd.fashion.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Indeterminate spinner: an arc that turns while a ProgressBar shows it (the ProgressBar starts
 * and stops it as an Animatable).
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {

    /**
     * This gives about 60 frames a second. At 8 degrees per frame, one full turn takes 45 frames,
     * roughly 0.72 s.
     */
    private static final long FRAME_DELAY = 16;
    private static final float DEGREES_PER_FRAME = 8f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float rotation;
    private boolean running;

    public ProgressDrawable() {
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, at least 2px, so bounds of 100 by 80 give 8.
        // The arc is inset by the full stroke so the centred line stays inside the bounds.
        float stroke = Math.max(2f, Math.min(getBounds().width(), getBounds().height()) / 10f);
        paint.setStrokeWidth(stroke);
        arcBounds.set(getBounds());
        arcBounds.inset(stroke, stroke);
        canvas.drawArc(arcBounds, rotation, 270f, false, paint);
    }

    @Override
    public void start() {
        // The guard keeps a second start from queuing a second frame chain.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * One frame: turns the arc and schedules the next frame while running.
     */
    @Override
    public void run() {
        rotation = (rotation + DEGREES_PER_FRAME) % 360f;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
