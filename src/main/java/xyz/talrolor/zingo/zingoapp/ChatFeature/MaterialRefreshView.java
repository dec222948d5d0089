/*
 * Draws the pull-to-refresh indicator as an arc whose size, sweep and turn follow the progress the
 * refresh layout reports through IRefreshStatus. Two fields carry the state: progress scales the
 * radius and sweep, and rotation sets where the arc starts. Pull callbacks update them and
 * invalidate, refreshing() starts an endless animator that drives rotation, and reset() or
 * detaching stops it and returns to nothing drawn.
 */
package xyz.talrolor.zingo.zingoapp.ChatFeature;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dinuscxj.refresh.IRefreshStatus;

/**
 * Refresh header of the chat: a ring that grows and turns with the pull, is drawn solid once a
 * release would refresh, and spins while refreshing.
 */
public class MaterialRefreshView extends View implements IRefreshStatus {

    /**
     * Paint alpha, out of 255, for a pull that would not yet refresh; 255 is used once a release
     * would refresh and while refreshing.
     */
    private static final int ALPHA_PULLING = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private float rotation;
    private ValueAnimator spinAnimator;

    public MaterialRefreshView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#E91E63"));
        paint.setAlpha(ALPHA_PULLING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke width is taken off the half-side before scaling; a 100×80 view with stroke 6
        // at progress 0.5 gives (40 − 6) × 0.5 = 17.
        float radius = (Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth()) * progress;
        // Zero progress, as after reset(), draws nothing.
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Angle 0 is at three o'clock, so −90 starts the arc at the top; full progress sweeps
        // 300°, leaving a 60° gap.
        canvas.drawArc(bounds, rotation - 90, 300 * progress, false, paint);
    }

    @Override
    public void reset() {
        stopSpinning();
        progress = 0;
        rotation = 0;
        paint.setAlpha(ALPHA_PULLING);
        invalidate();
    }

    @Override
    public void refreshing() {
        progress = 1;
        paint.setAlpha(255);
        // A second refreshing() call would otherwise leave the old animator still writing
        // rotation.
        stopSpinning();
        spinAnimator = ValueAnimator.ofFloat(0, 360);
        spinAnimator.setDuration(1000);
        // Runs until reset() or detaching cancels it.
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.start();
    }

    @Override
    public void pullToRefresh() {
        paint.setAlpha(ALPHA_PULLING);
        invalidate();
    }

    @Override
    public void releaseToRefresh() {
        paint.setAlpha(255);
        invalidate();
    }

    @Override
    public void pullProgress(float pullDistance, float pullProgress) {
        // The radius is capped at full size, but rotation uses the raw value, so the ring keeps
        // turning past the trigger point: 1.5 gives rotation 270.
        progress = Math.min(1f, pullProgress);
        rotation = pullProgress * 180;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled so the animator stops invalidating a view that is no longer shown.
        stopSpinning();
        super.onDetachedFromWindow();
    }

    private void stopSpinning() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }
}
