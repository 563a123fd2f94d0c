/*
 * Tells single, double and triple clicks apart by counting clicks that arrive within the
 * double-tap timeout. The single and double callbacks are delayed until that timeout passes with
 * no further click. Each click cancels the callback this listener posted before it, so only the
 * final count of a burst is reported.
 */
package clicks;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.prefs.GesturePrefs;

public abstract class MultiClickListener implements View.OnClickListener {
    /**
     * One shared main-thread handler. Each instance posts its callbacks with itself as the token,
     * so it clears only its own.
     */
    private static Handler mainHandler;
    long lastClickTime;
    int clickCount;

    public MultiClickListener() {
        lastClickTime = 0;
        clickCount = 0;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public abstract void onDoubleClick(View v);

    public abstract void onSingleClick(View v);

    public abstract void onTripleClick(View v);

    @Override
    public void onClick(final View v) {
        // The token this matches the one given to postAtTime below, so a pending single or double
        // callback from the previous click is dropped.
        getMainHandler().removeCallbacksAndMessages(this);

        long clickTime = SystemClock.uptimeMillis();

        if ((clickTime - lastClickTime) < GesturePrefs.getInstance().getDoubleTapTimeout()) {
            clickCount++;
        } else {
            clickCount = 1;
        }

        // With a 300 ms timeout, clicks at 0, 200 and 400 ms post single for 300, replace it with
        // double for 500, then fire triple at once; a fourth quick click counts 4 and posts
        // nothing.
        if (clickCount == 3) {
            onTripleClick(v);
        } else if (clickCount == 2) {
            getMainHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    onDoubleClick(v);
                }
            }, this, clickTime + GesturePrefs.getInstance().getDoubleTapTimeout());
        } else if (clickCount == 1) {
            getMainHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    onSingleClick(v);
                }
            }, this, clickTime + GesturePrefs.getInstance().getDoubleTapTimeout());
        }

        lastClickTime = clickTime;
    }
}
