/*
 * Tells single, double and triple taps apart by counting taps that arrive within the GesturePrefs
 * double-tap timeout of the previous one. A single or double tap is posted to the shared
 * main-thread handler to run one timeout later, with this listener as the token, so the next tap
 * can cancel it. A triple tap fires at once. For example, with a 300 ms timeout, taps at 0, 200
 * and 400 first post a single tap, then replace it with a double tap due at 500, and then fire the
 * triple tap immediately.
 */
package click;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.prefs.GesturePrefs;

public abstract class MultiClickListener implements View.OnClickListener {

    long lastClickTime = 0;
    int clickCount = 0;

    /**
     * Created lazily and shared by every MultiClickListener; it always runs on the main looper.
     */
    private static Handler mainHandler;

    public static Handler getHandler(){
        if(mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    @Override
    public void onClick(final View view) {

        // Cancels the delayed click left by the previous tap of this instance only.
        getHandler().removeCallbacksAndMessages(this);

        long now = SystemClock.uptimeMillis();

        // A fourth tap inside the window makes clickCount 4, which matches no branch, so nothing
        // runs; the next tap after a pause resets the count to 1.
        if (now - lastClickTime < GesturePrefs.getInstance().getDoubleTapTimeout()) {
            clickCount++;
        } else {
            clickCount = 1;
        }

        if(clickCount == 3){
            onTripleClick(view);
        } else if (clickCount == 2) {
            // The post uses uptimeMillis, the same clock as postAtTime, so the click fires exactly
            // one timeout after this tap.
            getHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    onDoubleClick(view);
                }
            }, this, now + GesturePrefs.getInstance().getDoubleTapTimeout());
        } else if (clickCount == 1) {
            getHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    onSingleClick(view);
                }
            }, this, now + GesturePrefs.getInstance().getDoubleTapTimeout());
        }
        lastClickTime = now;
    }

    public abstract void onSingleClick(View view);
    public abstract void onDoubleClick(View view);
    public abstract void onTripleClick(View view);

}
