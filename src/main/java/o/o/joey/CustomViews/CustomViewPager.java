/*
 * ViewPager with two switches. pagingEnabled blocks interception, touch handling and horizontal
 * scrollability altogether. swipeEnabled only stops the pager from handling touch itself. Both
 * start out true.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private boolean swipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }

    public void enableSwipe() {
        swipeEnabled = true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // While paging is off, the pager reports it cannot scroll either way, so nested views and
        // parents treat it as fixed.
        if (pagingEnabled) {
            return super.canScrollHorizontally(direction);
        }

        return false;
    }

    public boolean getPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only pagingEnabled is checked here, so with swiping off the pager may still intercept a
        // drag and then ignore it in onTouchEvent.
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits: super.onTouchEvent is not called at all when either flag is false.
        return pagingEnabled && swipeEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
