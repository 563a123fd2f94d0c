package ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * A toast that stays up for a set time: a long toast is shown again every 3 s until the duration
 * in milliseconds has passed, and is then cancelled.
 */
public class ToastView {
    private static final long REPEAT_MILLIS = 3000L;

    private final Context context;
    private int duration = 3500;
    private String text;

    public ToastView(Context context) {
        this.context = context;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void show() {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        final long end = SystemClock.uptimeMillis() + duration;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                long left = end - SystemClock.uptimeMillis();
                if (left <= 0) {
                    toast.cancel();
                    return;
                }
                toast.show();
                handler.postDelayed(this, Math.min(REPEAT_MILLIS, left));
            }
        });
    }
}
