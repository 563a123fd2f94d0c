/*
 * Button that calls the parent draw twice on the same canvas for each frame, because Math.max of 2
 * and 2 is 2. Anything semi-transparent it paints is layered over itself, and styling comes from
 * CButton.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class CHaloButton extends CButton {
    public CHaloButton(Context context) {
        super(context);
    }

    public CHaloButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CHaloButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        int defaultHaloCount = 2;
        for (int i = 0; i < (Math.max(defaultHaloCount, defaultHaloCount)); i++) {
            super.draw(canvas);
        }
    }
}
