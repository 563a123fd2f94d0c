// Stand-in for the target tooltip library 1.x: a text bubble pointing at an anchor view, laid over the activity's decor view.
package it.sephiroth.android.library.tooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /**
     * Only show and hide are declared here, while the library's TooltipView also offers other
     * calls, such as setText and isShown.
     */
    public interface TooltipView {
        void show();

        void hide();
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipViewImpl(context, builder);
    }

    /**
     * Hides every tooltip shown over the activity's window.
     */
    public static void removeAll(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            View child = decor.getChildAt(i);
            if (child instanceof TooltipView) {
                ((TooltipView) child).hide();
            }
        }
    }

    /**
     * What a touch inside or outside the bubble does: close the tooltip, and consume the touch.
     */
    public static final class ClosePolicy {
        boolean insideClose;
        boolean insideConsume;
        boolean outsideClose;
        boolean outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    /**
     * A bubble that floats back and forth by radius dp, once each duration ms.
     */
    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder(8, 400);

        final int radius;
        final long duration;

        AnimationBuilder(int radius, long duration) {
            this.radius = radius;
            this.duration = duration;
        }
    }

    public static final class Builder {
        final int id;
        View anchor;
        float anchorPosition = 0.5f;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false);
        long closeDuration;
        long activateDelay;
        long showDelay;
        int styleId;
        Callback callback;
        CharSequence text;
        boolean arrow = true;
        boolean overlay = true;
        AnimationBuilder floatingAnimation;
        int layoutId;
        boolean replaceBackground = true;

        public Builder(int id) {
            this.id = id;
        }

        /**
         * position is where along the anchor's side the bubble points, 0 being its start and 1 its
         * end.
         */
        public Builder anchor(View view, float position, Gravity gravity) {
            this.anchor = view;
            this.anchorPosition = position;
            this.gravity = gravity;
            return this;
        }

        /**
         * The tooltip closes by itself after milliseconds; 0 keeps it until a touch closes it.
         */
        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.closeDuration = milliseconds;
            return this;
        }

        public Builder activateDelay(long milliseconds) {
            this.activateDelay = milliseconds;
            return this;
        }

        public Builder showDelay(long milliseconds) {
            this.showDelay = milliseconds;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            this.floatingAnimation = animation;
            return this;
        }

        /**
         * The layout's text view with id android.R.id.text1 (or the layout itself, when it is a
         * text view) shows the text. replaceBackground draws the bubble behind it.
         */
        public Builder withCustomView(int layoutId, boolean replaceBackground) {
            this.layoutId = layoutId;
            this.replaceBackground = replaceBackground;
            return this;
        }

        /**
         * Returns the same builder without marking it finished or checking anything, so setters
         * still take effect after this call; the library's build() marks the builder complete and
         * throws IllegalStateException if it is changed afterwards.
         */
        public Builder build() {
            return this;
        }
    }

    private static final class TooltipViewImpl extends FrameLayout implements TooltipView {
        private final Builder builder;
        private final View bubble;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path arrowPath = new Path();
        private final RectF bubbleRect = new RectF();
        private final int[] anchorLocation = new int[2];
        private final int[] ownLocation = new int[2];
        private final float density;
        private int bubbleColor = 0xEE333333;
        private float pointX;
        private float pointY;
        private boolean activated;
        private boolean closed;
        private ValueAnimator floating;

        private final Runnable showTask = new Runnable() {
            @Override
            public void run() {
                attach();
            }
        };

        private final Runnable activateTask = new Runnable() {
            @Override
            public void run() {
                activated = true;
            }
        };

        private final Runnable closeTask = new Runnable() {
            @Override
            public void run() {
                close(false, false);
            }
        };

        private final OnAttachStateChangeListener anchorDetach = new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                post(() -> hide());
            }
        };

        TooltipViewImpl(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            density = context.getResources().getDisplayMetrics().density;
            setWillNotDraw(false);
            setClipChildren(false);
            bubble = createBubble(context);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(bubble, params);
        }

        private View createBubble(Context context) {
            TextView textView = null;
            View content = null;
            if (builder.layoutId != 0) {
                try {
                    content = LayoutInflater.from(context).inflate(builder.layoutId, this, false);
                    View text = content instanceof TextView ? content : content.findViewById(android.R.id.text1);
                    textView = text instanceof TextView ? (TextView) text : null;
                } catch (RuntimeException e) {
                    content = null;
                }
            }
            if (textView == null) {
                textView = new TextView(context);
                textView.setTextColor(Color.WHITE);
                content = textView;
            }
            int padding = dp(12);
            if (content == textView && content.getPaddingLeft() == 0) {
                textView.setPadding(padding, padding / 2, padding, padding / 2);
            }
            if (builder.styleId != 0) {
                textView.setTextAppearance(builder.styleId);
                TypedArray a = context.obtainStyledAttributes(builder.styleId, new int[]{android.R.attr.colorBackground});
                bubbleColor = a.getColor(0, bubbleColor);
                a.recycle();
            }
            textView.setText(builder.text);
            textView.setMaxWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
            return content;
        }

        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        @Override
        public void show() {
            if (getParent() != null || closed) {
                return;
            }
            postOrRun(showTask, builder.showDelay);
        }

        private void postOrRun(Runnable task, long delay) {
            View anchor = builder.anchor;
            if (anchor != null) {
                anchor.postDelayed(task, delay);
            } else {
                task.run();
            }
        }

        private void attach() {
            Activity activity = findActivity(getContext());
            View anchor = builder.anchor;
            if (closed || activity == null || anchor == null || !anchor.isAttachedToWindow()) {
                if (builder.callback != null) {
                    builder.callback.onTooltipFailed(this);
                }
                return;
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            anchor.addOnAttachStateChangeListener(anchorDetach);
            postDelayed(activateTask, builder.activateDelay);
            if (builder.closeDuration > 0 && builder.closeDuration < Integer.MAX_VALUE) {
                postDelayed(closeTask, builder.closeDuration);
            }
            if (builder.callback != null) {
                builder.callback.onTooltipShown(this);
            }
        }

        private static Activity findActivity(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        @Override
        public void hide() {
            closed = true;
            if (builder.anchor != null) {
                builder.anchor.removeCallbacks(showTask);
                builder.anchor.removeOnAttachStateChangeListener(anchorDetach);
            }
            removeCallbacks(activateTask);
            removeCallbacks(closeTask);
            if (floating != null) {
                floating.cancel();
            }
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
                if (builder.callback != null) {
                    builder.callback.onTooltipHidden(this);
                }
            }
        }

        private void close(boolean fromUser, boolean containsTouch) {
            if (closed) {
                return;
            }
            if (builder.callback != null) {
                builder.callback.onTooltipClose(this, fromUser, containsTouch);
            }
            hide();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View anchor = builder.anchor;
            if (anchor == null) {
                return;
            }
            anchor.getLocationOnScreen(anchorLocation);
            getLocationOnScreen(ownLocation);
            float anchorLeft = anchorLocation[0] - ownLocation[0];
            float anchorTop = anchorLocation[1] - ownLocation[1];
            int width = bubble.getMeasuredWidth();
            int height = bubble.getMeasuredHeight();
            int gap = builder.arrow ? dp(10) : dp(2);
            float x;
            float y;
            switch (builder.gravity) {
                case LEFT:
                case RIGHT:
                    pointY = anchorTop + anchor.getHeight() * builder.anchorPosition;
                    pointX = builder.gravity == Gravity.LEFT ? anchorLeft : anchorLeft + anchor.getWidth();
                    x = builder.gravity == Gravity.LEFT ? pointX - gap - width : pointX + gap;
                    y = pointY - height / 2f;
                    break;
                case CENTER:
                    pointX = anchorLeft + anchor.getWidth() * builder.anchorPosition;
                    pointY = anchorTop + anchor.getHeight() / 2f;
                    x = pointX - width / 2f;
                    y = pointY - height / 2f;
                    break;
                default:
                    pointX = anchorLeft + anchor.getWidth() * builder.anchorPosition;
                    pointY = builder.gravity == Gravity.TOP ? anchorTop : anchorTop + anchor.getHeight();
                    x = pointX - width / 2f;
                    y = builder.gravity == Gravity.TOP ? pointY - gap - height : pointY + gap;
                    break;
            }
            int parentWidth = right - left;
            int parentHeight = bottom - top;
            x = Math.max(0, Math.min(x, parentWidth - width));
            y = Math.max(0, Math.min(y, parentHeight - height));
            bubble.layout((int) x, (int) y, (int) x + width, (int) y + height);
            startFloating();
        }

        private void startFloating() {
            if (builder.floatingAnimation == null || floating != null) {
                return;
            }
            boolean horizontal = builder.gravity == Gravity.LEFT || builder.gravity == Gravity.RIGHT;
            floating = ObjectAnimator.ofFloat(bubble, horizontal ? "translationX" : "translationY", -dp(builder.floatingAnimation.radius) / 2f, dp(builder.floatingAnimation.radius) / 2f);
            floating.setDuration(builder.floatingAnimation.duration);
            floating.setRepeatMode(ValueAnimator.REVERSE);
            floating.setRepeatCount(ValueAnimator.INFINITE);
            floating.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            floating.start();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            bubbleRect.set(bubble.getLeft() + bubble.getTranslationX(), bubble.getTop() + bubble.getTranslationY(),
                    bubble.getRight() + bubble.getTranslationX(), bubble.getBottom() + bubble.getTranslationY());
            paint.setColor(bubbleColor);
            if (builder.overlay) {
                paint.setAlpha(0x55);
                canvas.drawCircle(pointX, pointY, dp(14), paint);
                paint.setAlpha(Color.alpha(bubbleColor));
            }
            if (builder.layoutId == 0 || builder.replaceBackground) {
                canvas.drawRoundRect(bubbleRect, dp(6), dp(6), paint);
            }
            if (builder.arrow && builder.gravity != Gravity.CENTER) {
                drawArrow(canvas);
            }
            super.dispatchDraw(canvas);
        }

        private void drawArrow(Canvas canvas) {
            float half = dp(8);
            arrowPath.reset();
            switch (builder.gravity) {
                case TOP:
                    arrowPath.moveTo(pointX - half, bubbleRect.bottom);
                    arrowPath.lineTo(pointX, bubbleRect.bottom + half);
                    arrowPath.lineTo(pointX + half, bubbleRect.bottom);
                    break;
                case BOTTOM:
                    arrowPath.moveTo(pointX - half, bubbleRect.top);
                    arrowPath.lineTo(pointX, bubbleRect.top - half);
                    arrowPath.lineTo(pointX + half, bubbleRect.top);
                    break;
                case LEFT:
                    arrowPath.moveTo(bubbleRect.right, pointY - half);
                    arrowPath.lineTo(bubbleRect.right + half, pointY);
                    arrowPath.lineTo(bubbleRect.right, pointY + half);
                    break;
                default:
                    arrowPath.moveTo(bubbleRect.left, pointY - half);
                    arrowPath.lineTo(bubbleRect.left - half, pointY);
                    arrowPath.lineTo(bubbleRect.left, pointY + half);
                    break;
            }
            arrowPath.close();
            canvas.drawPath(arrowPath, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!activated || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            boolean inside = bubbleRect.contains(event.getX(), event.getY());
            ClosePolicy policy = builder.closePolicy;
            if (inside ? policy.insideClose : policy.outsideClose) {
                close(true, inside);
            }
            return inside ? policy.insideConsume : policy.outsideConsume;
        }
    }
}
