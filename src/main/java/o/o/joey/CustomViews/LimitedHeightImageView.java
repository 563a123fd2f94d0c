/*
 * Clamps the height the parent offers to the value last passed to setMaxHeight, keeping the
 * parent's measure mode.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LimitedHeightImageView extends ImageView {
    public LimitedHeightImageView(Context context) {
        super(context);
    }

    public LimitedHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stays 0 until setMaxHeight is called; with 0, Math.min clamps every offered height to 0.
     */
    int maxHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // clamp the offered height to the configured maximum
        int maxHeightForHeightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);

        // Example: offered AT_MOST 800 with maxHeight 500 becomes AT_MOST 500; offered EXACTLY 300
        // stays EXACTLY 300.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                Math.min(maxHeightForHeightMeasureSpec, maxHeight),
                heightMeasureMode
        );

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // The value goes to the ImageView's own limit and to the clamp used in onMeasure.
        super.setMaxHeight(maxHeight);
        this.maxHeight = maxHeight;
    }
}
