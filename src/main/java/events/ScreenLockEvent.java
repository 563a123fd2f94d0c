package events;

import o.o.joey.Activities.BaseActivity;

/**
 * The screen lock of an activity was turned on or off.
 */
public class ScreenLockEvent {
    private final BaseActivity activity;
    private final boolean locked;

    public ScreenLockEvent(BaseActivity activity, boolean locked) {
        this.activity = activity;
        this.locked = locked;
    }
}
