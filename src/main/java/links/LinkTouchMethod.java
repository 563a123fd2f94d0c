/*
 * Turns touches on URL spans in a TextView into listener calls: a quick tap gives onUrlClicked,
 * and a hold past the system long-press timeout gives onUrlLongClicked. onTouchEvent maps each
 * event to a text offset, stores the spans found there, and handles the event only when a link
 * lies under the finger. A runnable posted on ACTION_DOWN fires the long press, and
 * longPressTriggered and downY carry state across one gesture.
 */
package links;

import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import app.holder.LinkTapEvent;

import o.o.joey.MyApplication;

import org.greenrobot.eventbus.EventBus;

public class LinkTouchMethod extends LinkMovementMethod {
    private final UrlSpanListener listener;
    private final Spannable text;
    URLSpan[] urlSpans;

    GestureDetector gestureDetector;
    Runnable longPressRunnable;
    boolean longPressTriggered;
    Handler handler;

    public LinkTouchMethod(UrlSpanListener urlSpanListener, Spannable spannable) {
        listener = urlSpanListener;
        text = spannable;
        longPressTriggered = false;
        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be built on a thread that has one.
        handler = new Handler();
        longPressRunnable = new Runnable(){
            @Override
            public void run(){
                //This is a long click
                longPressTriggered = true;
                handler.removeCallbacksAndMessages(null);
                if (LinkTouchMethod.this.hasSpans()) {
                    // Uses the last span found by the most recent touch event, the same span a tap
                    // would use.
                    listener.onUrlLongClicked(urlSpans[urlSpans.length - 1].getURL(), urlSpans[urlSpans.length - 1]);
                }
            }
        };
        gestureDetector =  new GestureDetector(MyApplication.getInstance(), new TapListener());
    }

    private void cancelLongPress(TextView widget){
        // Removes every pending callback on the handler, which here is only the long-press
        // runnable; the widget argument is not used.
        handler.removeCallbacksAndMessages(null);
    }

    boolean hasSpans() {
        return (this.urlSpans != null) && (this.urlSpans.length > 0);
    }

    float downY;

    @Override
    public boolean canSelectArbitrarily()
    {
        return false;
    }

    boolean hasMovedBeyondSlop(TextView widget, float curY, float startY){
        // Slop is half a line height: with a 40px line, a vertical move of more than 20px from the
        // press cancels the long press.
        float touchSlop = widget.getLineHeight();
        return (Math.abs(curY - startY) > touchSlop/2.f);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        int off2 = layout.getOffsetForHorizontal(line, x - widget.getLineHeight());

        urlSpans = buffer.getSpans(off, off, URLSpan.class);

        if(event.getAction() == MotionEvent.ACTION_CANCEL){
            cancelLongPress(widget);
        }

        // If moving one line height left gives the same offset, the touch is taken as blank space
        // past the line's text, where both positions end at the line end; offset 0 is exempt so
        // the text start still counts.
        if(!hasSpans() || (off == off2 && off != 0)) {
            widget.setLongClickable(true);
            cancelLongPress(widget);
            return false;
        }

        // The detector only sees events over a link, so the tap event is posted only for link
        // taps.
        gestureDetector.onTouchEvent(event);
        widget.setLongClickable(false);

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }

        if(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP){
            if(hasMovedBeyondSlop(widget, event.getY(), downY)){
                cancelLongPress(widget);
            }
            return false;
        }

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                longPressTriggered = false;
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            }
            case MotionEvent.ACTION_UP:{
                cancelLongPress(widget);
                // When the long press already fired, no click is sent and control falls through to
                // default, returning false.
                if(!longPressTriggered && hasSpans()) {
                    listener.onUrlClicked(urlSpans[urlSpans.length - 1].getURL(), urlSpans[urlSpans.length - 1]);
                    return true;
                }
            }
            default:{
                return false;
            }
        }
    }


    private class TapListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            EventBus.getDefault().post(new LinkTapEvent());
            return false;
        }
    }
}
