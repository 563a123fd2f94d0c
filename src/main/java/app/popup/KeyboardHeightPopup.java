/*
 * Measures the soft keyboard's height with an invisible popup that is zero pixels wide, full
 * height and set to resize when the keyboard opens. On each layout pass, the gap between the
 * display height and the bottom of the popup's visible frame is taken as the keyboard height.
 * Heights are stored per orientation and passed to onKeyboardHeightChanged, which has an empty
 * body. showPopup only takes effect once the activity's content view has a window token.
 */
package app.popup;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import o.o.joey.R;

public class KeyboardHeightPopup extends PopupWindow {

    private Activity activity;
    private View popupView;
    private View anchorView;

    private int portraitKeyboardHeight;
    private int landscapeKeyboardHeight;

    public KeyboardHeightPopup(final Activity activity) {
        super(activity);

        this.activity = activity;

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.popupwindow, null, false);

        setContentView(popupView);

        // ADJUST_RESIZE makes the popup's window shrink above the keyboard, which moves the
        // visible frame's bottom edge that recalculateKeyboardHeight reads.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        this.anchorView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering any of the activity, while full height still
        // lets it follow the keyboard's top edge.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popupView != null) {
                    recalculateKeyboardHeight();
                }
            }
        });
    }

    public void dismissPopup() {
        dismiss();
    }

    public void showPopup() {
        // The anchor's window token is null until the content view is attached, so the popup is
        // not shown then and showPopup has to be called again later. The isShowing check stops a
        // second show.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            // ColorDrawable(0) is fully transparent.
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private int getOrientation() {
        return this.activity.getResources().getConfiguration().orientation;
    }

    private void recalculateKeyboardHeight() {
        final Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        final Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        final int orientation = getOrientation();
        // Example: a display height of 1920 with the visible frame ending at 1200 gives 720. With
        // the keyboard closed the frame reaches 1920, giving 0.
        final int keyboardHeight = size.y - rect.bottom;
        // A zero height is reported without overwriting either stored height, so the last open
        // height for each orientation is kept.
        if (keyboardHeight == 0) {
            onKeyboardHeightChanged(0, orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.portraitKeyboardHeight = keyboardHeight;
                onKeyboardHeightChanged( keyboardHeight, orientation);
            } else {
                this.landscapeKeyboardHeight = keyboardHeight;
                onKeyboardHeightChanged(keyboardHeight, orientation);
            }
        }
    }

    private void onKeyboardHeightChanged(final int height, final int orientation) {
        // called with each newly measured keyboard height
    }
}
