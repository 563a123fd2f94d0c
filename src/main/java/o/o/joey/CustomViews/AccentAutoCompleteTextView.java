/*
 * Autocomplete field that reports no background through getBackground but keeps the real drawable
 * reachable through getBackgroundAlternative. On API 23 only, a NullPointerException thrown while
 * handling a finger lift is caught, and the view drops focus instead of crashing.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AccentAutoCompleteTextView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {

    public AccentAutoCompleteTextView(Context context) {
        super(context);
    }

    public AccentAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccentAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any caller of this getter sees no background, although the drawable stays set on the view.
     */
    @Override
    public Drawable getBackground() {
        return null;
    }

    public Drawable getBackgroundAlternative() {
        return super.getBackground();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On API 23 handling ACTION_UP may throw a NullPointerException; drop focus instead of crashing
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            try {
                return super.onTouchEvent(ev);
            } catch (NullPointerException e) {
                clearFocus();
                // The touch is reported as handled so it is not passed on after the failure.
                return true;
            }
        } else {
            return super.onTouchEvent(ev);
        }

    }
}
