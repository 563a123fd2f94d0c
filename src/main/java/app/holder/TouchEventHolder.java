/*
 * Keeps one shared holder for the latest MotionEvent; each obtain call stores its event in that
 * single instance.
 */
package app.holder;

import android.view.MotionEvent;

public class TouchEventHolder {
    private static TouchEventHolder instance;
    public MotionEvent getEvent() {
        return event;
    }

    public void setEvent(MotionEvent event) {
        this.event = event;
    }

    MotionEvent event;

    private TouchEventHolder()
    {
        // private constructor
    }

    public static TouchEventHolder obtain(MotionEvent event) {
        if (instance == null) {
            instance = new TouchEventHolder();
        }

        // Overwrites the shared event, so a holder returned by an earlier call now reports this
        // newer event.
        instance.setEvent(event);

        return instance;
    }
}
