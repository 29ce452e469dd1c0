/*
 * Plays a Movie frame by frame when one is set and otherwise draws like a plain image view. Each
 * unpaused draw posts the next one, which drives the animation.
 */
package com.igexin.push.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/** An image view that plays an animated image (a Movie) when one is set, else shows its drawable. */
public class GifImageView extends ImageView {
    public Movie movie;
    public long movieStart;
    public int currentAnimationTime;
    public boolean paused;

    public GifImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0L) {
                // The first drawn frame fixes the start time; resetting movieStart to 0 restarts
                // the loop.
                movieStart = now;
            }
            int duration = movie.duration();
            // Position within the loop is elapsed time modulo duration. For example, 2500 ms
            // elapsed in a 1000 ms movie gives 500; a zero duration stays at 0.
            currentAnimationTime = duration > 0 ? (int) ((now - movieStart) % duration) : 0;
        }
        movie.setTime(currentAnimationTime);
        int width = movie.width();
        int height = movie.height();
        canvas.save();
        if (width > 0 && height > 0) {
            // Stretches the movie to the view's size; this is skipped when the movie reports no
            // size.
            canvas.scale((float) getWidth() / width, (float) getHeight() / height);
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!paused) {
            // Requests another frame. While paused, the stored currentAnimationTime is redrawn
            // only on other invalidations.
            postInvalidateOnAnimation();
        }
    }
}
