package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import o.o.joey.ConfigViews.CLinearLayout;

//Identifies those linear layouts that can affect
// the flow on the scrollfab
public class FabAffectingLinearLayout extends CLinearLayout {

    /**
     * Constructors only forward to CLinearLayout, and the type itself is the marker.
     */
    public FabAffectingLinearLayout(Context context) {
        super(context);
    }

    public FabAffectingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FabAffectingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
