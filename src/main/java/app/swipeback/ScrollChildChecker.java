/*
 * Decides for the swipe-back gesture whether a touched view keeps a horizontal move; true leaves
 * the move with the view. Checks run in order, and the first one that applies decides. Vertical
 * pagers never keep it. Custom pagers keep it only when paging is on and not on the first page.
 * Fully loaded web views keep it unless over-scrolled. Any view that can scroll toward -direction
 * keeps it, and drawer layouts keep it only with the right drawer open.
 */
package app.swipeback;

import android.view.Gravity;
import android.view.View;

import androidx.viewpager.widget.VerticalViewPager;

import com.hannesdorfmann.swipeback.SwipeBack;

import o.o.joey.CustomViews.CustomViewPager;
import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.CustomViews.NestedChildWebView;

public class ScrollChildChecker implements SwipeBack.OnInterceptMoveEventListener {
    @Override
    public boolean canScroll(View v, int direction, int x, int y) {
        if (v instanceof VerticalViewPager) {
            return false;
        }

        if (v instanceof CustomViewPager && !((CustomViewPager) v).getPagingEnabled()) {
            return false;
        }

        if (v instanceof CustomViewPager && ((CustomViewPager) v).getPagingEnabled()) {
            return ((CustomViewPager) v).getCurrentItem() > 0;
        }

        if (v instanceof NestedChildWebView) {
            NestedChildWebView nestedChildWebView = (NestedChildWebView) v;
            // Web views still loading skip this and fall through to the general scroll check.
            if (nestedChildWebView.getProgress() == 100) {
                return !nestedChildWebView.isOverScrolled();
            }
        }

        // Requires scrollability toward -direction.
        if (v.canScrollHorizontally(-direction)) {
            return true;
        }

        if (v instanceof MyDrawerLayout) {
            MyDrawerLayout drawerLayout = ((MyDrawerLayout) v);

            return drawerLayout.isDrawerOpen(Gravity.RIGHT);
        }

        return false;

    }
}
