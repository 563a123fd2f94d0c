/*
 * Dialog that, on losing window focus while the app is in the foreground and the dialog is
 * showing, scans the window manager's root views for one that comes after its own decor view in
 * the list and whose android.R.id.content is not a ContentFrameLayout. When it finds one, it
 * dismisses itself and has the current BaseActivity show its screen lock instead. Any Throwable in
 * this check is swallowed, so a focus change cannot crash the dialog.
 */
package app.lock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ContentFrameLayout;

import java.util.List;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.MyApplication;

import app.util5.UiHelper;
import app.util5.ViewUtils;

public class ScreenLockDialog extends Dialog {
    public ScreenLockDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            try {
                if (MyApplication.isInForeground()) {
                    if (isShowing()) {
                        List<View> children = ViewUtils.getWindowManagerViews();

                        boolean showSS = false;
                        boolean foundSelf = false;

                        // a window stacked above this dialog that is not an activity window has taken focus
                        for (int i = 0; i < children.size(); i++) {
                            // This check runs before the self-match below, so the dialog's own
                            // decor view is never tested; only views after it in the list are.
                            if (foundSelf) {
                                View v = children.get(i);

                                if (!(v.findViewById(android.R.id.content) instanceof ContentFrameLayout)) {
                                    showSS = true;
                                    break;
                                }

                            }

                            View v = children.get(i);

                            if (v == getWindow().getDecorView()) {
                                foundSelf = true;
                            }
                        }

                        if (showSS) {
                            Activity activity = MyApplication.getCurrentActivity();
                            // Only a BaseActivity can show the screen lock; for any other
                            // activity, or none, the dialog is left showing.
                            if (activity != null && activity instanceof BaseActivity) {
                                BaseActivity baseActivity = (BaseActivity) activity;
                                UiHelper.dismissDialog(this);
                                baseActivity.showScreenLock();

                            }
                        }
                    }
                }
            } catch (Throwable e) {

            }
        }
    }
}
