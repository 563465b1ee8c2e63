package com.torvazo.fsexplorer.comps;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that draws expanding, fading circles (ripples) behind its children while the ripple
 * animation runs. Used as the background of the analyzer's scan screen.
 */
public class RippleBackground extends RelativeLayout {

    // Number of circles and duration of one ripple, in ms.
    private static final int rippleCount = 6;
    private static final int rippleDuration = 3000;
    private static final float rippleScale = 6.0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RippleView> rippleViews = new ArrayList<RippleView>();
    private AnimatorSet animatorSet;
    private boolean animationRunning;
    private float rippleRadius;

    public RippleBackground(Context context) {
        super(context);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) return;
        rippleRadius = 32 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0x60, 0x21, 0x96, 0xF3));

        int size = (int) (2 * rippleRadius);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT, TRUE);

        // Each circle starts a little later than the previous one, so they follow each other.
        int delay = rippleDuration / rippleCount;
        List<Animator> animators = new ArrayList<Animator>();
        for (int i = 0; i < rippleCount; i++) {
            RippleView rippleView = new RippleView(context);
            addView(rippleView, params);
            rippleViews.add(rippleView);
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, rippleScale), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, rippleScale), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f), i * delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animators);
    }

    private static ObjectAnimator repeating(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(rippleDuration);
        return animator;
    }

    /**
     * Shows the circles and starts the animation; does nothing while it already runs.
     */
    public void startRippleAnimation() {
        if (animationRunning || animatorSet == null) return;
        for (RippleView rippleView : rippleViews) {
            rippleView.setVisibility(VISIBLE);
        }
        animatorSet.start();
        animationRunning = true;
    }

    /**
     * Stops the animation and hides the circles.
     */
    public void stopRippleAnimation() {
        if (!animationRunning) return;
        animatorSet.end();
        for (RippleView rippleView : rippleViews) {
            rippleView.setVisibility(INVISIBLE);
        }
        animationRunning = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    private class RippleView extends View {

        RippleView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }
}
