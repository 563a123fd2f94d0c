/*
 * The Builder collects the layout, cancelable and animated settings, and build creates the layer,
 * which inflates the peek layout inside a dimmed full-screen frame. register gives a view a
 * long-click listener that calls showPeekView and a touch listener that pops when that view's
 * touch ends. showPeekView attaches the frame to the activity's content view and records the
 * peeked view and position. pop detaches the frame, clears the peeked view and reports onPop with
 * the recorded view and position.
 */
package app.visual;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.peek.PeekRegistrar;
import o.o.joey.CustomViews.TouchyFrameLayout;

/**
 * Peek and pop: a long press on a registered view lays a dimmed layer over the activity with the
 * peek layout in its middle and tells the action handler to fill it; releasing the touch removes
 * the layer again.
 */
public class VisualLayer implements PeekRegistrar {

    public interface ActionHandler {
        /**
         * The layer is shown for view; fill {@link #getPeekView()}.
         */
        void onPeek(View view, int position);

        /**
         * The layer was removed.
         */
        void onPop(View view, int position);
    }

    public static class Builder {
        private final Activity activity;
        private int layoutRes;
        private boolean cancelable = true;
        private boolean animated = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * A cancelable layer is also removed by a tap on it outside the peek layout.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * An animated layer fades in when it is shown.
         */
        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public VisualLayer build() {
            VisualLayer layer = new VisualLayer(activity, layoutRes, cancelable);
            layer.animated = animated;
            return layer;
        }
    }

    private final Activity activity;
    private final TouchyFrameLayout rootView;
    private final View peekView;
    private ActionHandler actionHandler;
    private boolean animated = true;
    /**
     * The view whose long press is showing the layer, or null; register's touch listener pops only
     * for this same view.
     */
    private View peekedView;
    /**
     * Not reset by pop, so it keeps the last peeked position.
     */
    private int peekedPosition;

    private VisualLayer(Activity activity, int layoutRes, final boolean cancelable) {
        this.activity = activity;
        rootView = new TouchyFrameLayout(activity);
        // A translucent black background, so the activity stays faintly visible behind the peek
        // layout.
        rootView.setBackgroundColor(0x99000000);
        // Passing rootView as parent without attaching gives the inflated layout its frame layout
        // params; it is added below with its own centred params.
        peekView = LayoutInflater.from(activity).inflate(layoutRes, rootView, false);
        // An id is generated when the layout has none, which keeps getPeekView's promise that the
        // container always has one.
        if (peekView.getId() == View.NO_ID) {
            peekView.setId(View.generateViewId());
        }
        // Converts 24 dp to pixels; for example, at density 2.0 each side gets a 48 px margin.
        int margin = (int) (24 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.setMargins(margin, margin, margin, margin);
        rootView.addView(peekView, params);
        // The frame consumes every touch that reaches it, so views underneath get none while it is
        // shown. A cancelable frame pops when the finger lifts.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelable && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    pop();
                }
                return true;
            }
        });
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The container that the action handler fills; it always has an id.
     */
    public View getPeekView() {
        return peekView;
    }

    @Override
    public void register(View view, final int position) {
        // Returning true consumes the long press, so no ordinary click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPeekView(v, position);
                return true;
            }
        });
        // The finger is still down on the registered view after the long press, so its release
        // comes here rather than to the frame. Returning false otherwise leaves ordinary touches
        // to the view. This replaces any touch listener the view already had.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (peekedView == v && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    pop();
                    return true;
                }
                return false;
            }
        });
    }

    public void showPeekView(View view, int position) {
        // The frame is added only when it is not attached yet. A second peek while it is shown
        // reuses it and just updates the view and position and calls onPeek again.
        if (rootView.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Without a content view nothing is shown and onPeek is not called.
            if (content == null) {
                return;
            }
            content.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (animated) {
                // The frame starts fully transparent and fades to opaque over 150 ms.
                rootView.setAlpha(0f);
                rootView.animate().alpha(1f).setDuration(150);
            }
        }
        peekedView = view;
        peekedPosition = position;
        if (actionHandler != null) {
            actionHandler.onPeek(view, position);
        }
    }

    private void pop() {
        // pop can run when the frame is not attached; the removal is skipped, but onPop is still
        // called.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        View view = peekedView;
        // The peeked view is cleared before the handler is called, so a later touch on that view
        // no longer matches.
        peekedView = null;
        if (actionHandler != null) {
            actionHandler.onPop(view, peekedPosition);
        }
    }
}
