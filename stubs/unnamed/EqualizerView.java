// Stand-in for an equalizer-bars widget library: three bars that rise and fall while animating.
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class EqualizerView extends View {
    private static final float[][] STEPS = {
            {0.3f, 0.9f, 0.5f, 1f, 0.2f}, {0.8f, 0.3f, 1f, 0.4f, 0.7f}, {0.5f, 1f, 0.2f, 0.7f, 0.4f}};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = {0.3f, 0.8f, 0.5f};
    private final ValueAnimator[] animators = new ValueAnimator[3];
    private long duration = 2000;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        paint.setColor(found ? value.data : Color.WHITE);
    }

    public void setAnimationDuration(long duration) {
        this.duration = duration;
    }

    public void animateBars() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            final int bar = i;
            ValueAnimator animator = ValueAnimator.ofFloat(STEPS[i]);
            animator.setDuration(duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addUpdateListener(a -> {
                levels[bar] = (float) a.getAnimatedValue();
                invalidate();
            });
            animators[i] = animator;
            animator.start();
        }
    }

    public void stopBars() {
        for (int i = 0; i < 3; i++) {
            if (animators[i] != null) {
                animators[i].cancel();
                animators[i] = null;
            }
        }
    }

    public boolean isAnimating() {
        return animators[0] != null;
    }

    /** Ends the animators; the view can animate again later. */
    public void release() {
        stopBars();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 5f, h = getHeight();
        for (int i = 0; i < 3; i++) {
            canvas.drawRect(2 * i * w, h * (1 - levels[i]), (2 * i + 1) * w, h, paint);
        }
    }
}
