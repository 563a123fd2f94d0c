/*
 * Marker FrameLayout with no added behaviour; only its type lets other code pick out the frame
 * layouts that may affect the floating action button.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Helps us identify which FrameLayouts can affect
 * behavior of fab.
 */
public class FabAffectingFrameLayout extends FrameLayout {
    public FabAffectingFrameLayout(Context context) {
        super(context);
    }

    public FabAffectingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabAffectingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
