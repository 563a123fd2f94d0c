/*
 * Media controller that, when any ancestor is a ViewPager, also sets itself GONE when hidden and
 * VISIBLE again when shown. Outside a pager, visibility is left entirely to MediaController.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

import androidx.viewpager.widget.ViewPager;

import app.util5.ViewUtils;

public class CustomMediaController extends MediaController {
    public CustomMediaController(final Context context) {
        super(context);
    }

    public CustomMediaController(Context paramContext, AttributeSet attributeSet) {
        super(paramContext, attributeSet);
    }

    @Override
    public void hide() {
        super.hide();
        if(ViewUtils.hasAncestorOfType(this , ViewPager.class)){
            //inside a view pager, hide the view completely
            setVisibility(GONE);
        }
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        if(ViewUtils.hasAncestorOfType(this , ViewPager.class)){
            // Restores the visibility taken away in hide so the controls can appear again.
            setVisibility(VISIBLE);
        }
    }

}
