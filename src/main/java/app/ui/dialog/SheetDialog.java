/*
 * A BottomSheetDialog that ends by animating the sheet to hidden; the window closes only when the
 * behavior reports STATE_HIDDEN. cancel marks the dialog cancelled before the dismiss it triggers,
 * and dismiss then hides the sheet instead of closing it. When the hidden state arrives, the
 * callback does the real dismiss. It reports a cancel to the stored listener only if neither
 * dismiss nor cancel started the hide, for example after a swipe. onStart resets the flags and
 * sets up the sheet. State changes are forwarded to bottomSheetCallback when one is set.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.settings.AppSettings;
import o.o.joey.R;

public class SheetDialog extends BottomSheetDialog {
    /**
     * Stays false through the first layout pass of the forced expansion; the listener can remove
     * itself only on a later pass.
     */
    private boolean expanded;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Set by dismiss so the hide that follows is not reported as a cancel.
     */
    private boolean dismissing;
    private boolean cancelled;
    private boolean expandOnShow;

    private AppBarLayout appBar;

    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    BottomSheetBehavior behavior;

    public SheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }


    private void applyTopMargin(final View sheet) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) sheet.getLayoutParams();
        layoutParams.topMargin = appBar.getHeight();
        sheet.setLayoutParams(layoutParams);
    }

    private void collapseSheet() {
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Posted so the height is read after the sheet is laid out. For example, an 800px sheet gets a
     * 400px peek.
     */
    private void applyPeekHeight(final View sheet) {
        sheet.post(new Runnable() {
            @Override
            public void run() {
                behavior.setPeekHeight(sheet.getHeight() / 2);
            }
        });
    }

    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }


    @Override
    public void dismiss() {
        // A dismiss that follows a cancel animates the sheet away, while a plain dismiss closes at
        // once.
        dismissing = true;
        if (cancelled) {
            collapseSheet();
        } else {
            super.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In immersive mode the window may draw outside the screen insets.
        if (AppSettings.immersiveMode && getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reset on each start, because the same dialog can be shown again after a dismiss.
        dismissing = false;
        cancelled = false;

        final FrameLayout sheet = findViewById(R.id.design_bottom_sheet);

        if (sheet != null) {
            behavior = BottomSheetBehavior.from(sheet);
            behavior.setBottomSheetCallback(sheetCallback);
            // Skipping the collapsed state lets a drag down from expanded go straight to hidden,
            // which ends the dialog.
            behavior.setSkipCollapsed(true);

            if (getContext().getResources().getBoolean(R.bool.tablet_landscape)) {
                ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) sheet.getLayoutParams();
                params.width = getContext().getResources().getDimensionPixelSize(R.dimen.bottomsheet_width);
                sheet.setLayoutParams(params);
            }

            if (appBar != null) {
                // A height of zero means the app bar is not laid out yet, so the margin is applied
                // from the layout listener instead. That listener is not removed, so the margin is
                // reapplied on every layout pass.
                if (appBar.getHeight() == 0) {
                    appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            applyTopMargin(sheet);

                        }
                    });
                } else {
                    applyTopMargin(sheet);
                }
            }


            if (getContext().getResources().getBoolean(R.bool.landscape)) {
                applyPeekHeight(sheet);
            }


            if (expandOnShow) {
                sheet.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                // Expansion is requested on every layout pass. The listener
                                // removes itself only when a pass after the first finds the sheet
                                // settling.
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                if (behavior.getState() == BottomSheetBehavior.STATE_SETTLING && expanded) {
                                    sheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                expanded = true;

                            }
                        });
            }
        }
    }

    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View view, float v) {
            if (bottomSheetCallback != null) {
                bottomSheetCallback.onSlide(view, v);
            }
        }

        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (bottomSheetCallback != null) {
                bottomSheetCallback.onStateChanged(view, i);
            }

            // A hidden sheet finishes the dismissal; if neither dismiss() nor cancel() started it, report a cancel
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                // Detached first, so any further state change in this dismissal does not reach
                // this callback again.
                behavior.setBottomSheetCallback(null);
                try {
                    // Any IllegalArgumentException from the dismiss is ignored, and the cancel
                    // check below still runs.
                    SheetDialog.super.dismiss();
                } catch (IllegalArgumentException e) {
                }
                if (dismissing || cancelled) {
                } else {
                    if (cancelListener != null) {
                        cancelListener.onCancel(SheetDialog.this);
                    }
                }
            }
        }
    };


    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        this.cancelListener = listener;
    }
}
