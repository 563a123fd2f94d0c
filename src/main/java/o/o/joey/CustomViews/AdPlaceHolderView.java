/*
 * Placeholder view that adds no behaviour to CAutoResizeTextView. Its three constructors pass
 * their arguments straight to the superclass, so it lays out and draws exactly as that class does.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import o.o.joey.ConfigViews.CAutoResizeTextView;

/**
 * A view without any extra functionality, just a placeholder.
 */
public class AdPlaceHolderView extends CAutoResizeTextView {
    public AdPlaceHolderView(Context context) {
        super(context);
    }

    public AdPlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPlaceHolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
