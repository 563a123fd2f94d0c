package o.o.joey.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import o.o.joey.R;

/**
 * A PlayerView whose shutter can show a still frame while the video loads, and whose picture can
 * be zoomed and panned.
 */
public class ZSimpleExoplayerView extends PlayerView {
    private int shutterColor = Color.BLACK;
    private float scale = 1f;

    public ZSimpleExoplayerView(Context context) {
        super(context);
    }

    public ZSimpleExoplayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZSimpleExoplayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View getShutter() {
        return findViewById(R.id.exo_shutter);
    }

    private View getContentFrame() {
        return findViewById(R.id.exo_content_frame);
    }

    public void setShutterViewBitmap(Bitmap bitmap) {
        setShutterViewDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    public void setShutterViewDrawable(Drawable drawable) {
        View shutter = getShutter();
        if (shutter == null) {
            return;
        }
        if (drawable == null) {
            shutter.setBackgroundColor(shutterColor);
        } else {
            shutter.setBackground(drawable);
        }
    }

    public void setShutterViewBackgroundColor(int color) {
        shutterColor = color;
        setShutterBackgroundColor(color);
    }

    /**
     * Drops the still frame from the shutter and the artwork, so the shutter shows its plain
     * colour again.
     */
    public void resetShutter() {
        setShutterViewDrawable(null);
        setDefaultArtwork(null);
    }

    public void setArtScaleType(ImageView.ScaleType scaleType) {
        View artwork = findViewById(R.id.exo_artwork);
        if (artwork instanceof ImageView) {
            ((ImageView) artwork).setScaleType(scaleType);
        }
    }

    public void clearPlayer() {
        setPlayer(null);
    }

    public void resumePlayback() {
        Player player = getPlayer();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pausePlayback() {
        Player player = getPlayer();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Scales the picture about its centre. A smaller scale pulls a panned picture back so no edge
     * comes into view.
     */
    public void setScale(float scale) {
        View frame = getContentFrame();
        if (frame == null) {
            return;
        }
        this.scale = scale;
        frame.setScaleX(scale);
        frame.setScaleY(scale);
        panBy(0, 0);
    }

    /**
     * Moves the zoomed picture by the given pixels, as far as its edges allow. Returns whether it
     * moved.
     */
    public boolean panBy(int dx, int dy) {
        View frame = getContentFrame();
        if (frame == null) {
            return false;
        }
        float maxX = frame.getWidth() * (scale - 1f) / 2f;
        float maxY = frame.getHeight() * (scale - 1f) / 2f;
        float x = clamp(frame.getTranslationX() + dx, maxX);
        float y = clamp(frame.getTranslationY() + dy, maxY);
        boolean moved = x != frame.getTranslationX() || y != frame.getTranslationY();
        frame.setTranslationX(x);
        frame.setTranslationY(y);
        return moved;
    }

    private static float clamp(float value, float max) {
        if (max <= 0) {
            return 0;
        }
        return Math.max(-max, Math.min(max, value));
    }
}
