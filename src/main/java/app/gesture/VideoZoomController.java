/*
 * Turns raw touch events on a view into pinch-zoom and pan calls on a ZSimpleExoplayerView. Each
 * event first goes to a lazily created ScaleGestureDetector, whose ScaleListener clamps the
 * accumulated scale and pushes it with setScale. The switch then tracks finger state in touchMode
 * and, on moves, sends pixel deltas to panBy. The panning flag lasts for one gesture and decides
 * whether the parent may intercept. scaleInProgress is cleared at the start of every event and set
 * again only if the detector scaled during that event.
 */
package app.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import o.o.joey.CustomViews.ZSimpleExoplayerView;

/**
 * Handles touch gestures for pinch zooming and panning a video view.
 */

public class VideoZoomController {
    /**
     * 0 means no active gesture, 1 means a single finger is down, and 2 means a second finger or a
     * pinch. Moves pan in mode 2, or in mode 1 only once zoomed past minScale.
     */
    private int touchMode = 0;

    View view;
    Context context;
    boolean panning = false;
    ZSimpleExoplayerView playerView;
    boolean scaleInProgress = false;

    private ScaleGestureDetector scaleDetector;
    private float minScale = 1f;
    private float maxScale = 5f;
    private float currentScale = 1f;
    private PointF lastTouch = new PointF();
    private PointF downPoint = new PointF();
    Rect bounds = new Rect();


    public VideoZoomController(View view, ZSimpleExoplayerView playerView) {
        this.view = view;
        this.playerView = playerView;
        context = view.getContext();
        // The touch listener is installed at once, replacing any listener already set on the view.
        attachTouchListener();
    }

    private void attachTouchListener(){
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // Cleared before the detector runs, so isScaleInProgress is true only when onScale
                // fired for this very event.
                setScaleInProgress(false);
                boolean consume = false;

                if(scaleDetector == null){
                    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
                }

                scaleDetector.onTouchEvent(event);


                PointF curr = new PointF(event.getX(), event.getY());

                final int action=event.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:{
                        setPanning(false);
                        lastTouch.set(event.getX(), event.getY());
                        downPoint.set(lastTouch);
                        touchMode = 1;

                        break;
                    }

                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // With a second finger down, panning continues from the first pointer's
                        // position, and the next move measures its delta from here.
                        lastTouch.set(event.getX(), event.getY());
                        downPoint.set(lastTouch);
                        touchMode = 2;
                        consume =  true;
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        setPanning(false);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        // Returns true only if this gesture panned, and the parent is allowed to
                        // intercept again for the next gesture.
                        consume =  isPanning();
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        touchMode = 0;
                        setPanning(false);
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP: {
                        touchMode = 0;
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // At scale 1 a single finger does nothing here, so the parent can scroll;
                        // after zooming to 2, one finger drags the video.
                        if (touchMode == 2 || (touchMode == 1 && currentScale > minScale)) {
                            // Calculate the deltas since the last touch position
                            int x = (int)(curr.x - lastTouch.x);
                            // Both deltas truncate toward zero. A move from x 10.0 to 12.7 gives
                            // 2, and the leftover 0.7 is lost because lastTouch below stores the
                            // exact position.
                            int y = (int)(curr.y - lastTouch.y);

                            // panBy's result decides whether this drag is claimed; a false result
                            // with no scale step in this event falls to the else branch.
                            boolean shouldDrag = playerView.panBy(x, y);

                            if(shouldDrag || isScaleInProgress()){
                                consume =  true;
                                setPanning(true);

                                // Keep the parent from intercepting the gesture while panning
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            else{
                                // Once the gesture has panned, the parent stays blocked and the
                                // event is consumed even when panBy no longer moves. Before any
                                // pan, the parent may intercept.
                                if(!isPanning()){
                                    view.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                                else{
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    consume = true;
                                }
                            }

                            // Remember this touch position for the next move event
                            lastTouch.set(curr.x, curr.y);
                        }
                    }
                }


                return consume;
            }
        });
    }

    public float getScale() {
        return currentScale;
    }

    public boolean isPanning() {
        return panning;
    }

    public boolean isScaleInProgress() {
        return scaleInProgress;
    }

    public void setPanning(boolean panning) {
        this.panning = panning;
    }

    public void setScaleInProgress(boolean scaleInProgress) {
        this.scaleInProgress = scaleInProgress;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch start forces multi-finger mode and marks the gesture as panning, so later
            // moves keep the parent blocked.
            touchMode  = 2;
            setPanning(true);
            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            setScaleInProgress(true);

            float scaleFactor = detector.getScaleFactor();
            float origScale = currentScale;
            currentScale *= scaleFactor;

            // The product is clamped. At scale 4, a factor of 1.5 gives 6, cut to maxScale 5; at
            // scale 1.2, a factor of 0.5 gives 0.6, raised to 1.
            if (currentScale > maxScale) {
                currentScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                scaleFactor = minScale / origScale;
            }

            // The player receives the absolute clamped scale, not the per-event factor.
            playerView.setScale(currentScale);

            return true;
        }
    }
}
