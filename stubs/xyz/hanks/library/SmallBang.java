// Stand-in for the SmallBang library: a ring and a burst of coloured dots drawn over a host view, around a view or a point.
package xyz.hanks.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

public class SmallBang {
    private final ViewGroup host;
    private int[] colors = {0xFFFFC107, 0xFFE91E63};
    private int dotNumber = 16;
    private long duration = 800;

    private SmallBang(ViewGroup host) {
        this.host = host;
    }

    /**
     * Bursts are drawn over the activity's content view.
     */
    public static SmallBang attach(Activity activity) {
        return new SmallBang((ViewGroup) activity.findViewById(android.R.id.content));
    }

    public static SmallBang attach(ViewGroup host) {
        return new SmallBang(host);
    }

    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
    }

    public void setDotNumber(int dotNumber) {
        this.dotNumber = Math.max(1, dotNumber);
    }

    public void setAnimateDuration(long duration) {
        this.duration = Math.max(1, duration);
    }

    public void bang(View view) {
        bang(view, 0, null, null);
    }

    /**
     * Bursts around the view, or, when it is null, around the centre of area (in the host's
     * coordinates). A radius of 0 takes one from the view's size.
     */
    public void bang(final View view, float radius, Animator.AnimatorListener listener, Rect area) {
        float centerX;
        float centerY;
        if (view != null) {
            int[] viewLocation = new int[2];
            int[] hostLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            host.getLocationOnScreen(hostLocation);
            centerX = viewLocation[0] - hostLocation[0] + view.getWidth() / 2f;
            centerY = viewLocation[1] - hostLocation[1] + view.getHeight() / 2f;
            if (radius <= 0) {
                radius = Math.max(view.getWidth(), view.getHeight()) * 1.2f;
            }
            view.setScaleX(0.2f);
            view.setScaleY(0.2f);
            view.animate().scaleX(1f).scaleY(1f).setDuration(duration / 2).setStartDelay(duration / 4)
                    .setInterpolator(new OvershootInterpolator(3f)).start();
        } else if (area != null) {
            centerX = area.exactCenterX();
            centerY = area.exactCenterY();
        } else {
            return;
        }
        if (radius <= 0) {
            radius = 150;
        }
        final BangDrawable drawable = new BangDrawable(centerX, centerY, radius, colors, dotNumber);
        drawable.setBounds(0, 0, host.getWidth(), host.getHeight());
        host.getOverlay().add(drawable);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawable.progress = (float) animation.getAnimatedValue();
                host.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                host.getOverlay().remove(drawable);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private static final class BangDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float centerX;
        private final float centerY;
        private final float radius;
        private final int[] colors;
        private final int dotNumber;
        float progress;

        BangDrawable(float centerX, float centerY, float radius, int[] colors, int dotNumber) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.colors = colors;
            this.dotNumber = dotNumber;
        }

        @Override
        public void draw(Canvas canvas) {
            if (progress < 0.3f) {
                float ringProgress = progress / 0.3f;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(colors[0]);
                paint.setStrokeWidth(radius * 0.3f * (1f - ringProgress) + 1f);
                canvas.drawCircle(centerX, centerY, radius * 0.6f * ringProgress, paint);
                return;
            }
            float dotProgress = (progress - 0.3f) / 0.7f;
            float distance = radius * (0.5f + 0.5f * dotProgress);
            float dotRadius = radius * 0.06f * (1f - dotProgress);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < dotNumber; i++) {
                double angle = 2 * Math.PI * i / dotNumber;
                paint.setColor(colors[i % colors.length]);
                canvas.drawCircle(centerX + (float) (distance * Math.cos(angle)),
                        centerY + (float) (distance * Math.sin(angle)), dotRadius, paint);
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
}
