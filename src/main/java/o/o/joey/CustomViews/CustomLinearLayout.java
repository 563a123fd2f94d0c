/*
 * LinearLayout that runs an optional callback after every measure pass, so outside code can react
 * once this pass's sizes are known.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    /**
     * Null means no callback; passing null to setRunnable removes it.
     */
    Runnable measureCallback;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // It runs after super.onMeasure, so the measured width and height already hold this pass's
        // values.
        if (measureCallback != null) {
            measureCallback.run();
        }
    }

    public void setRunnable(Runnable r) {
        measureCallback = r;
    }
}
