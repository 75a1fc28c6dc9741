/*
 * Draws count dots spread evenly across its bounds, one dark and the rest light. As an Animatable
 * it moves the dark dot every 300 ms by scheduling itself as a Runnable through its Drawable
 * callback. start queues the first step; run advances the lit index, redraws and queues the next
 * step; stop clears the flag and removes the pending step. Without a callback set by a host view,
 * scheduling does nothing.
 */
package cmcm.com.keyboard.themeapk.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A row of dots that lights one dot after the other while it runs.
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_DELAY = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int count;
    private final float radius;
    private int litIndex = 0;
    private boolean running = false;

    public LoadingDrawable(Context context, int count) {
        this.count = count;
        // The radius is 3 dp converted to pixels with the screen density.
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Each dot sits at the centre of its own equal slice: with bounds 0 to 60 and count 3,
        // step is 20 and the centres fall at x 10, 30 and 50. count must be above zero, since run
        // takes a modulo by it.
        float step = bounds.width() / (float) count;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == litIndex ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(bounds.left + step * (i + 0.5f), bounds.exactCenterY(), radius, paint);
        }
    }

    @Override
    public void start() {
        // The guard keeps repeated start calls from queuing a second chain of steps.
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

    @Override
    public void run() {
        // The index wraps, so with count 3 the lit dot goes 0, 1, 2, 0.
        litIndex = (litIndex + 1) % count;
        invalidateSelf();
        // run reschedules without checking running; stop ends the chain by unscheduling the queued
        // step.
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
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
