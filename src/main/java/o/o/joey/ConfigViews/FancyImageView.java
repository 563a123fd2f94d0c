/*
 * Cross-fades each new bitmap over the previous image and then animates the view's background
 * toward a colour taken from that bitmap. setImageBitmap builds a two-layer TransitionDrawable and
 * hands the bitmap to setBackgroundMagic. That method runs palette extraction on a shared
 * background executor. setBackgroundColorwa then posts back to the view's thread and fades from
 * the current background colour to the target over 250 ms. A null bitmap fades the background to
 * transparent.
 */
package o.o.joey.ConfigViews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import theme.ResolvedTheme;
import theme.ThemeCache;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.concurrent.Executor;

import palette.ColorPalette;

import app.util5.ColorUtils;
import app.util5.ThreadHelper;

public class FancyImageView extends ShapeableImageView {

    /**
     * Static, so every instance queues its palette work on this one executor.
     */
    private final static Executor EXECUTOR = ThreadHelper.backgroundExecutor;

    public FancyImageView(Context context) {
        super(context);
    }

    public FancyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The start colour is read only when the posted task runs, so a new fade begins wherever an
     * earlier fade left the background instead of jumping.
     */
    private void setBackgroundColorwa(final int color) {
        post(new Runnable() {
            @Override
            public void run() {
                //This method can be called from background thread as well
                int startColor = Color.TRANSPARENT;
                // Only a ColorDrawable background has a readable colour; any other background, or
                // none, fades from transparent.
                Drawable drawable = getBackground();
                if (drawable instanceof ColorDrawable)
                    startColor = ((ColorDrawable) drawable).getColor();
                int endColor = color;

                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
                colorAnimation.setDuration(250);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // Each frame leaves a ColorDrawable background, which the next call reads
                        // as its start colour.
                        FancyImageView.this.setBackgroundColor((int) animator.getAnimatedValue());
                    }
                });
                //This method can be called from background thread as well. We need to switch to ui thread before running animation
                colorAnimation.start();

            }
        });
    }

    private void setBackgroundMagic(final Bitmap bmp) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                //Expensive operation. Do it on background thread
                if (bmp == null) {
                    // 0 is fully transparent, so clearing the image fades the background out.
                    setBackgroundColorwa(0);
                } else {
                    // This is the costly step; it runs on the executor thread, never the UI
                    // thread.
                    ColorPalette.Swatch swatch = new ColorPalette.Builder(bmp).generate().getPrimarySwatch();
                    int color;
                    // With no primary swatch, the colour is derived from the theme canvas colour:
                    // darkened if it is very dark, lightened otherwise.
                    if (swatch == null) {
                        //No swatch found. Get color from theme
                        ResolvedTheme resolvedTheme = ThemeCache.getThemeForContext(getContext());
                        if (ColorUtils.isVeryDark(resolvedTheme.getCanvasColor())) {
                            color = ColorUtils.darken(resolvedTheme.getCanvasColor());
                        } else {
                            color = ColorUtils.lighten(resolvedTheme.getCanvasColor());
                        }
                    } else {
                        color = swatch.getRgb();
                    }
                    setBackgroundColorwa(color);
                }
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Drawable previousDrawable = getDrawable();
        // If the current image is still a transition, its top layer (index 1, the last bitmap set)
        // becomes the new start layer, so repeated calls replace transitions instead of nesting
        // them.
        if (previousDrawable instanceof TransitionDrawable) {
            previousDrawable = ((TransitionDrawable) previousDrawable).getDrawable(1);
        }
        // With no current image, the new bitmap fades in from transparent.
        if (previousDrawable == null) {
            previousDrawable = new ColorDrawable(Color.TRANSPARENT);
        }

        Drawable[] drawables = new Drawable[]{previousDrawable, new BitmapDrawable(getResources(), bm)};
        TransitionDrawable drawable = new TransitionDrawable(drawables);
        setImageDrawable(drawable);
        drawable.startTransition(450);
        // The 450 ms image fade starts at once, while the background fade waits for palette
        // extraction, so the two are not in step.
        setBackgroundMagic(bm);
    }

    /**
     * Resource images skip both the cross-fade and the background colour change.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

}
