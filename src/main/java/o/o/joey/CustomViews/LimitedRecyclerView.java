/*
 * Scales vertical fling velocity to 70 percent; horizontal flings pass through unchanged.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class LimitedRecyclerView extends RecyclerView {
    public LimitedRecyclerView(Context context) {
        super(context);
    }

    public LimitedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The cast truncates toward zero: 3000 becomes 2100, and -1001 becomes -700.
        return super.fling(velocityX, (int) (velocityY * .7));
    }
}
