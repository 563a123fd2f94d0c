/*
 * Reorders a RecyclerView's items by dragging. A touch down on an item's handle copies the item
 * into a bitmap and starts a drag. Each move redraws that bitmap under the finger and scrolls the
 * list near its top or bottom edge. Lifting the finger reports the start and target adapter
 * positions to the MoveListener. The drag state (draggedPosition, the bitmap and the finger
 * offsets) is shared between the touch callbacks and the two draw callbacks. The adapter itself is
 * never changed here; moving the data is left to the listener.
 */
package ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the items of a RecyclerView be reordered by dragging their handle. It must be added as an
 * item decoration, an item touch listener and (through getScrollListener) a scroll listener.
 */
public class DragSortController extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * Gets adapter positions: from is the dragged item's position when the drag started, to is the
     * position of the item under the finger when it lifts; it is not called when they are equal or
     * no item is found there.
     */
    public interface MoveListener {
        void onMove(int from, int to);
    }

    /**
     * Told when a drag begins, after the item has been copied, and when it ends, by a release or a
     * cancel.
     */
    public interface StateListener {
        void onDragStart();

        void onDragEnd();
    }

    /**
     * NO_ID makes the whole item act as the handle.
     */
    private int handleId = View.NO_ID;
    private MoveListener moveListener;
    private StateListener stateListener;
    /**
     * NO_POSITION whenever no drag is in progress; isDragging reads only this field.
     */
    private int draggedPosition = RecyclerView.NO_POSITION;
    /**
     * Copy of the dragged item that is drawn over the list; it is dropped when the drag ends.
     */
    private Bitmap floatingImage;
    private float fingerY;
    /**
     * Keeps the grabbed spot under the finger: a touch at y 130 on an item whose top is 100 gives
     * 30, so the copy is drawn at fingerY - 30.
     */
    private float grabOffsetY;
    /**
     * The copy only moves vertically, so the item's left edge at drag start is kept.
     */
    private int floatingLeft;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Scrolling during a drag moves rows under the fixed copy, so the list is redrawn and onDraw
     * can dim whichever row now holds the dragged position.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isDragging()) {
                recyclerView.invalidate();
            }
        }
    };

    /**
     * A row that scrolls out during a drag may be reused for another position, so its alpha is
     * reset on detach to keep it from coming back dimmed.
     */
    private final RecyclerView.OnChildAttachStateChangeListener detachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            view.setAlpha(1f);
        }
    };

    public void setHandleId(int handleId) {
        this.handleId = handleId;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    private boolean isDragging() {
        return draggedPosition != RecyclerView.NO_POSITION;
    }

    /**
     * Hit test in RecyclerView coordinates: starts at the item's position including its
     * translation, then adds the left and top of the handle and of each parent up to the item.
     * Example: item top 200, handle top 5 inside a row whose top is 10 gives 215.
     */
    private boolean isOnHandle(View item, float x, float y) {
        if (handleId == View.NO_ID) {
            return true;
        }
        View handle = item.findViewById(handleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        float left = item.getLeft() + item.getTranslationX();
        float top = item.getTop() + item.getTranslationY();
        for (View v = handle; v != item && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Once a drag runs, every event is intercepted so that onTouchEvent gets it; otherwise
        // only a down event can start a drag.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN || isDragging()) {
            return isDragging();
        }
        View item = rv.findChildViewUnder(e.getX(), e.getY());
        if (item == null || !isOnHandle(item, e.getX(), e.getY())) {
            return false;
        }
        int position = rv.getChildAdapterPosition(item);
        // Items with no adapter position or with zero size are not dragged; Bitmap.createBitmap
        // throws for a zero width or height.
        if (position == RecyclerView.NO_POSITION || item.getWidth() <= 0 || item.getHeight() <= 0) {
            return false;
        }
        floatingImage = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(floatingImage));
        floatingLeft = item.getLeft();
        grabOffsetY = e.getY() - item.getTop();
        fingerY = e.getY();
        draggedPosition = position;
        // Registered only while the drag lasts; endDrag removes it.
        rv.addOnChildAttachStateChangeListener(detachListener);
        if (stateListener != null) {
            stateListener.onDragStart();
        }
        // Redraws at once so the item dims and the copy appears without waiting for a move.
        rv.invalidate();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!isDragging()) {
            return;
        }
        // Updated on every event, including the up event, so the drop target is found at the
        // finger's last position.
        fingerY = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The top and bottom eighths of the list scroll it, faster the deeper the finger
                // goes and by at least 1 px: height 800 gives edge 100, and a finger at 20 scrolls
                // by -(80 / 4) = -20 px for each move.
                int edge = rv.getHeight() / 8;
                if (fingerY < edge) {
                    rv.scrollBy(0, -Math.max(1, (int) (edge - fingerY) / 4));
                } else if (fingerY > rv.getHeight() - edge) {
                    rv.scrollBy(0, Math.max(1, (int) (fingerY - rv.getHeight() + edge) / 4));
                }
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The target is the row under the middle of the list at the finger's height, so
                // the finger's horizontal position does not matter.
                View target = rv.findChildViewUnder(rv.getWidth() / 2f, fingerY);
                int to = target == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(target);
                // Read before endDrag clears draggedPosition.
                int from = draggedPosition;
                // The drag is ended before the listener runs, so a listener that changes the
                // adapter finds no drag state left.
                endDrag(rv);
                if (to != RecyclerView.NO_POSITION && to != from && moveListener != null) {
                    moveListener.onMove(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(rv);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the alpha of every visible row because onDraw stops adjusting alpha as soon as
     * draggedPosition is cleared.
     */
    private void endDrag(RecyclerView rv) {
        draggedPosition = RecyclerView.NO_POSITION;
        floatingImage = null;
        rv.removeOnChildAttachStateChangeListener(detachListener);
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).setAlpha(1f);
        }
        if (stateListener != null) {
            stateListener.onDragEnd();
        }
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Dims the row that holds the dragged position to 0.3 and keeps every other row at full alpha;
     * this is checked for each row on every frame because scrolling can change which view holds
     * that position.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!isDragging()) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float alpha = parent.getChildAdapterPosition(child) == draggedPosition ? 0.3f : 1f;
            if (child.getAlpha() != alpha) {
                child.setAlpha(alpha);
            }
        }
    }

    /**
     * Drawn after the rows, so the copy floats above them at the finger's height minus the grab
     * offset.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (isDragging() && floatingImage != null) {
            c.drawBitmap(floatingImage, floatingLeft, fingerY - grabOffsetY, paint);
        }
    }
}
