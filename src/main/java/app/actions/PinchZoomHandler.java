/*
 * Turns touches on a view into pan and pinch-zoom commands for a player view. The constructor
 * installs a touch listener that feeds each event to a lazily created ScaleGestureDetector, whose
 * listener multiplies and clamps the zoom factor and pushes it to the player. The same listener
 * tracks a NONE, DRAG or ZOOM mode and sends per-move pixel deltas to the player's panBy. While
 * panning or scaling, it asks the parent not to intercept touches, and it releases that request
 * when a finger lifts.
 */
package app.actions;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import o.o.joey.CustomViews.ZSimpleExoplayerView;

public class PinchZoomHandler {
    private ScaleGestureDetector scaleDetector;
    /**
     * ACTION_DOWN sets DRAG, a second finger sets ZOOM, and ACTION_UP or ACTION_POINTER_UP reset
     * it to NONE; ACTION_MOVE acts only in DRAG or ZOOM.
     */
    private int mode = NONE;

    /**
     * panning stays true from the first consumed move, or from onScaleBegin, until ACTION_DOWN,
     * ACTION_UP or ACTION_CANCEL; scaling is true only for the event whose detector call produced
     * a scale step.
     */
    boolean panning = false;
    boolean scaling = false;

    private float minScale = 1f;
    private float maxScale = 5f;
    private float scale = 1f;

    /**
     * touchDown is reset after every handled move, so each ACTION_MOVE sends only the change since
     * the previous one.
     */
    private PointF touchDown = new PointF();
    private PointF panStart = new PointF();

    View view;
    ZSimpleExoplayerView playerView;
    Context context;

    Rect bounds = new Rect();

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;


    public PinchZoomHandler(View view, ZSimpleExoplayerView playerView) {
        this.view = view;
        this.playerView = playerView;
        this.context = view.getContext();
        initTouchListener();
    }

    private void initTouchListener() {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cleared before the detector runs, so isScaling() below reports only a scale step
                // made by this same event.
                setScaling(false);

                if (scaleDetector == null) {
                    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
                }
                scaleDetector.onTouchEvent(event);

                PointF curr = new PointF(event.getX(), event.getY());

                // The event is consumed while the player is being panned or zoomed,
                // so the parent does not intercept it.
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        setPanning(false);
                        touchDown.set(event.getX(), event.getY());
                        panStart.set(touchDown);
                        mode = DRAG;
                        break;
                    // event.getX() reads the first pointer, so the reference point is re-taken
                    // when the second finger lands, which keeps the next delta from jumping.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        touchDown.set(event.getX(), event.getY());
                        panStart.set(touchDown);
                        mode = ZOOM;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // One finger pans only when zoomed in; at scale 1 the move falls through
                        // to return false, so the parent can scroll.
                        if (mode == ZOOM || (mode == DRAG && scale > minScale)) {
                            // Deltas are truncated to whole pixels, e.g. a move from x 10.0 to
                            // 12.7 sends 2.
                            int deltaX = (int) (curr.x - touchDown.x);
                            int deltaY = (int) (curr.y - touchDown.y);
                            if ((playerView.panBy(deltaX, deltaY) || isScaling())) {
                                setPanning(true);
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                touchDown.set(curr.x, curr.y);
                                return true;
                            }
                            else {
                                // Before anything has been consumed in this gesture, the parent
                                // may intercept again; once panning has begun, the gesture stays
                                // with this view even when panBy returns false.
                                if (!isPanning()) {
                                    view.getParent().requestDisallowInterceptTouchEvent(false);
                                    touchDown.set(curr.x, curr.y);
                                }
                                else {
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    touchDown.set(curr.x, curr.y);
                                    return true;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The release counts as consumed only if the gesture panned or scaled.
                        boolean consumed = isPanning();
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        mode = NONE;
                        setPanning(false);
                        return consumed;
                    // Only panning is cleared; mode keeps its value until the next ACTION_DOWN
                    // sets it.
                    case MotionEvent.ACTION_CANCEL:
                        setPanning(false);
                        break;
                    // With mode NONE, moves of the remaining finger are ignored until a new
                    // ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        mode = NONE;
                        break;
                }
                return false;
            }
        });
    }

    public boolean isPanning() {
        return panning;
    }

    public boolean isScaling() {
        return scaling;
    }

    public void setPanning(boolean panning) {
        this.panning = panning;
    }

    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            setScaling(true);
            float scaleFactor = detector.getScaleFactor();
            float previousScale = scale;

            // Factors compound and are then clamped: at scale 4 a factor of 1.5 gives 6, stored as
            // 5; at 1.2 a factor of 0.5 gives 0.6, stored as 1.
            scale *= scaleFactor;
            if (scale > maxScale) {
                scale = maxScale;
                scaleFactor = maxScale / previousScale;
            } else if (scale < minScale) {
                scale = minScale;
                scaleFactor = minScale / previousScale;
            }

            playerView.setScale(scale);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;

            // Marking panning here makes the moves during a pinch keep the touch stream away from
            // the parent.
            setPanning(true);
            return true;
        }
    }

    public float getScale() {
        return scale;
    }
}
