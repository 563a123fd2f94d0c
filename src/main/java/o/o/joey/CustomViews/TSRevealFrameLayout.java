/*
 * A frame layout that counts quick taps and posts reveal flags on the EventBus while the
 * gesture-vote preference is on. dispatchTouchEvent feeds a tap detector whose onDown counts taps
 * within the double-tap timeout. A second tap posts ReadFlagHolder(false) and schedules
 * FlagHolder(true) after the timeout. A third tap cancels that pending post and sends
 * FlagHolder(false) at once. Either case sets revealOnIntercept, so the next intercept check takes
 * the gesture from the children.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.FrameLayout;

import app.holder.FlagHolder;
import app.holder.ReadFlagHolder;

import app.prefs.GesturePrefs;

import org.greenrobot.eventbus.EventBus;

public class TSRevealFrameLayout extends FrameLayout {
    /**
     * Uptime of the previous single-pointer down, compared with the next one to decide whether the
     * tap continues a run.
     */
    private long lastTapTime;
    private int tapCount;
    private boolean skipNextTouch;
    /**
     * One-shot flag, consumed by the next eligible onInterceptTouchEvent.
     */
    private boolean revealOnIntercept;

    GestureDetector tapDetector;
    private Handler uiHandler;

    public TSRevealFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public TSRevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TSRevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void revealOn(MotionEvent ev) {
        EventBus.getDefault().post(new FlagHolder(true));
        EventBus.getDefault().post(new ReadFlagHolder(true));
    }

    private void revealOff(MotionEvent ev) {
        EventBus.getDefault().post(new FlagHolder(false));
        EventBus.getDefault().post(new ReadFlagHolder(true));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (GesturePrefs.getInstance()
                .isGestureVote()) {
            // Events whose meta state is Integer.MIN_VALUE skip tap counting here and are not
            // intercepted below.
            if (ev.getMetaState() != Integer.MIN_VALUE) {
                tapDetector.onTouchEvent(ev);
            }
        }
        if (skipNextTouch) {
            skipNextTouch = false;
        }
        // An exception during dispatch is swallowed and reported as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    boolean initialized = false;
    /**
     * The initialized guard makes later calls to this public method no-ops, so the detector and
     * handler are built once.
     */
    public void init(final Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // Each instance has its own handler, so pending reveals are kept per view.
        uiHandler = new Handler(Looper.getMainLooper());
        tapDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent ev) {
                if (ev.getPointerCount() == 1) {
                    // Any new single-pointer down cancels a pending delayed reveal, which is how a
                    // third quick tap stops the reveal from the second.
                    uiHandler.removeCallbacksAndMessages(null);
                    long currentTapTime = SystemClock.uptimeMillis();
                    // Example with a 300 ms timeout: downs at 0, 200 and 450 give counts 1, 2 and
                    // 3; the reveal scheduled at 200 for 500 is cancelled at 450. A down at 800 is
                    // 350 ms later, so the count resets to 1.
                    boolean shortPress = ((currentTapTime - lastTapTime) < GesturePrefs
                            .getInstance()
                            .getDoubleTapTimeout());
                    if (shortPress) {
                        tapCount++;
                    } else {
                        tapCount = 1;
                    }

                    // A fourth quick tap reaches count 4 and matches neither branch, so only
                    // lastTapTime moves.
                    if (tapCount == 3) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        revealOnIntercept = true;
                        skipNextTouch = true;
                        EventBus.getDefault().post(new ReadFlagHolder(false));
                        revealOff(ev);
                    } else if (tapCount == 2) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        revealOnIntercept = true;
                        skipNextTouch = true;
                        EventBus.getDefault().post(new ReadFlagHolder(false));
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                revealOn(ev);
                            }
                        }, GesturePrefs.getInstance().getDoubleTapTimeout());
                    }

                    lastTapTime = currentTapTime;
                }
                // Returning false leaves the down unconsumed, and dispatchTouchEvent ignores the
                // detector's result anyway.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        // When set, this intercepts once and clears the flag, so children get a cancel and the
        // layout takes the rest of that gesture.
        if (revealOnIntercept && ev.getMetaState() != Integer.MIN_VALUE) {
            result = revealOnIntercept;
            revealOnIntercept = false;
        }
        return result;
    }
}
