/*
 * Smooth scrolls land the target item at the top, and a scrollEnabled flag reports whether such a
 * scroll is running. smoothScrollToPosition reuses one SmoothScroller, which clears the flag when
 * it starts. When the target is found, it sets the flag back on a main-looper Handler after the
 * final approach plus 100 ms; if the scroll stops first, it sets it back at once. Only the Context
 * constructor exists here, so the inherited recyclerView stays null unless setRecyclerView is
 * called.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerS extends LinearLayoutManagerExtraSpace {

    public LinearLayoutManagerS(final Context context) {
        super(context);
    }

    /**
     * Snaps the target item to the top. scrollEnabled is false from the start of the scroll until
     * 100 ms after the final approach's duration, or until the scroll stops before the target is found.
     */
    private class SmoothScroller extends LinearSmoothScroller {

        /**
         * Reset in onStart; it tells onStop whether a delayed re-enable is already posted.
         */
        private boolean targetFound;

        public SmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return LinearLayoutManagerS.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected void onStart() {
            LinearLayoutManagerS.this.scrollEnabled = false;
            targetFound = false;
            super.onStart();
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Without a found target, no runnable was posted, so the flag must be restored here or
            // it would stay false.
            if (!targetFound) {
                LinearLayoutManagerS.this.scrollEnabled = true;
            }
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            super.onTargetFound(targetView, state, action);
            targetFound = true;

            // re-enable scrolling shortly after the smooth scroll ends
            LinearLayoutManagerS.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManagerS.this.scrollEnabled = true;
                }
            }, action.getDuration() + 100);
        }
    }

    /**
     * Created once with the first list's context and reused; each call only changes its target
     * position.
     */
    RecyclerView.SmoothScroller smoothScroller;

    /**
     * Read by isScrollEnabled; nothing in this class blocks scrolling based on it.
     */
    boolean scrollEnabled = true;

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public void smoothScrollToPosition(
            RecyclerView recyclerView,
            RecyclerView.State state,
            int position
    ) {
        if (smoothScroller == null) {
            smoothScroller = new SmoothScroller(recyclerView.getContext());
        }


        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Bound to the main looper, so the delayed re-enable always runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
}
