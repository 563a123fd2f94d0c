package app.ui3;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets through one click at a time: a click coming less than
 * MIN_CLICK_INTERVAL ms after the last one it passed on is dropped, so a double tap does not
 * open the same screen or dialog twice.
 */
public abstract class ClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onClicked(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onClicked(v);
    }
}
