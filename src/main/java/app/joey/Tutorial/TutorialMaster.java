/*
 * Gates tutorial surfaces (snackbars, dialogs, tooltips, toasts and a pulse animation) with a
 * per-id shown flag in TutorialPrefs. Most of them also require that a caller-given minimum
 * interval has passed since the last recorded tutorial time. A surface usually records the time as
 * it appears, restarting that interval, and marks its id once the user acknowledges it. Tooltips
 * instead mark their id as soon as they are shown, and one-time messages are marked before they
 * appear. The prefs object is created lazily and shared by all methods, and a weak reference to
 * the last shown snackbar lets dismissCurrent close it. The snackbar and tooltip methods swallow
 * failures, returning null or nothing instead of throwing.
 */
package app.joey.Tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;

import app.accounts.AccountManager2;
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;
import app.ui3.ClickListener;
import ui.ToastView;
import app.util5.AppUtils;
import app.util5.ResourceUtils;
import app.util5.UiHelper;
import app.util5.ViewUtils;

import com.google.android.material.snackbar.Snackbar;

import it.sephiroth.android.library.tooltip.Tooltip;

import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import theme.ThemeCache;
import theme.ThemeManager;

import org.apache.commons.lang3.StringUtils;

public class TutorialMaster {
    /**
     * Set on the first getPrefs() call; read it through getPrefs().
     */
    private static TutorialPrefs prefs;
    /**
     * Weak, so holding it does not keep a snackbar alive; set each time a snackbar method shows a
     * bar and cleared by dismissCurrent.
     */
    private static WeakReference<Snackbar> currentSnackbar;

    /**
     * Returns true for a null or empty list; otherwise it returns true only if every id is marked
     * shown, stopping at the first unshown one. A blank id reads as not shown, so any blank entry
     * makes the result false.
     */
    public static boolean allShown(String... strings) {
        if (strings == null || strings.length == 0) {
            return true;
        }
        for (int i = 0; i < strings.length; i++) {
            if (!getPrefs().hasBeenShown(strings[i])) {
                return false;
            }
        }
        return true;
    }

    private static long getLastTutorialTime() {
        return getPrefs().getLastTutorialTime();
    }

    /**
     * Built from the application instance, so it can be reached from anywhere without a
     * caller-supplied context.
     */
    public static TutorialPrefs getPrefs() {
        if (prefs == null) {
            prefs = new TutorialPrefs(MyApplication.getInstance());
        }
        return prefs;
    }

    /**
     * Does nothing for null. A tooltip that is a View gets the hide posted to its own message
     * queue, so it runs on the UI thread after pending work; otherwise it is hidden at once on the
     * calling thread. Exceptions from hide() are ignored.
     */
    public static void hideTooltip(final Tooltip.TooltipView tooltipView) {
        if (tooltipView == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    tooltipView.hide();
                } catch (Exception e) {}
            }
        };
        if (tooltipView instanceof View) {
            ((View) tooltipView).post(runnable);
        } else {
            runnable.run();
        }
    }

    // Removes the activity's tooltips once it is destroyed
    private static void dismissOnDestroy(Context context) {
        // Each call registers a new observer, and showTooltip calls this after every tooltip it
        // shows. Contexts that do not resolve to an AppCompatActivity get no cleanup, and failures
        // in removeAll are ignored.
        if (context == null) {
            return;
        }
        Context activity = ThemeCache.findActivity(context);
        if (activity instanceof AppCompatActivity == false) {
            return;
        }
        final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestory() {
                try {
                    Tooltip.removeAll(appCompatActivity);
                } catch (Throwable e) {}
            }
        });
    }

    /**
     * Dismisses the tutorial snackbar shown last, if it is still up. The dismissal counts as
     * manual, so an action snackbar's id is marked shown.
     */
    public static void dismissCurrent() {
        // The reference is cleared whether or not the bar was still up, so a second call does
        // nothing.
        Snackbar bar = currentSnackbar == null ? null : currentSnackbar.get();
        if (bar != null && bar.isShownOrQueued()) {
            bar.dismiss();
        }
        currentSnackbar = null;
    }

    /**
     * Restarts the interval checked by isIntervalElapsed for every tutorial, not just one id.
     */
    public static void recordTutorialTime() {
        getPrefs().setLastTutorialTime(System.currentTimeMillis());
    }

    /**
     * Only showMessageOnce checks this, so one-time messages appear only while an account is
     * logged in.
     */
    private static boolean isTutorialEnabled() {
        return AccountManager2.getInstance().isLoggedIn();
    }

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, small enough for the int product before it widens to
     * long.
     */
    public static long oneDayMillis = 1000 * 60 * 60 * 24;

    /**
     * The comparison is strict. With a one-day minimum, a last tutorial 10 hours ago (36,000,000
     * ms) gives false, while a stored time of 0 (none recorded) gives true. A minimum of 0 passes
     * once at least one millisecond has gone by.
     */
    public static boolean isIntervalElapsed(long minIntervalMillis) {
        return System.currentTimeMillis() - getLastTutorialTime() > minIntervalMillis;
    }

    /**
     * Shows a snackbar with up to two actions when the id is unshown, the message is non-null and
     * the interval has elapsed. Only a DISMISS_EVENT_MANUAL dismissal marks the id, such as the
     * dismiss() call in dismissCurrent; swipes, timeouts and action dismissals do not. A manual
     * dismissal while the bar's activity is finishing also leaves the id unmarked, so the tutorial
     * can appear again.
     */
    public static void showActionSnackbar(long minIntervalMillis, final String id, String message, String actionPositive, Runnable positiveAction, String actionNegative, Runnable negativeAction) {
        try {
            if (getPrefs().hasBeenShown(id)) {
                return;
            }
            if (message == null) {
                return;
            }
            if (!isIntervalElapsed(minIntervalMillis)) {
                return;
            }
            final Snackbar bar = UiHelper.showSnackbarWithActions(message, actionPositive, positiveAction, actionNegative, negativeAction);
            // With no bar nothing is recorded, and the interval is not restarted.
            if (bar == null) {
                return;
            }
            bar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    if (Snackbar.Callback.DISMISS_EVENT_MANUAL == event) {
                        boolean activityAlive = true;
                        // The finishing check applies only when the bar's context is an Activity;
                        // any other context counts as alive.
                        Context context = bar.getContext();
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing()) {
                                activityAlive = false;
                            }
                        }
                        if (activityAlive) {
                            recordTutorialTime();
                            getPrefs().markShown(id);
                        }
                    }
                }
            });
            // Recorded before show(), so the interval restarts even if the user never dismisses
            // the bar.
            recordTutorialTime();
            bar.show();
            currentSnackbar = new WeakReference<>(bar);

        } catch (Throwable e) {

        }
    }

    /**
     * Shows a single-button dialog when the id is unshown and the interval has elapsed. A blank
     * title or message is left out of the builder. Showing records the time, but only the button
     * marks the id, so if the dialog goes away without a press the tutorial stays unmarked.
     */
    public static void showTutorialDialog(long minIntervalMillis, String title, String message, Context context, final String id, final Runnable postAction) {
        if (context == null) {
            return;
        }
        if (!getPrefs().hasBeenShown(id) && isIntervalElapsed(minIntervalMillis)) {
            recordTutorialTime();
            MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
            if (!StringUtils.isBlank(title)) {
                builder.title(title);
            }
            if (!StringUtils.isBlank(message)) {
                builder.content(message);
            }
            // cancelable(false) below stops back presses and outside touches from closing the
            // dialog, so the button is what acknowledges it.
            builder.positiveText(R.string.got_it).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    getPrefs().markShown(id);
                    recordTutorialTime();
                    dialog.dismiss();
                    if (postAction != null) {
                        try {
                            // Runs after the dialog is dismissed and the id is marked; its
                            // exceptions are ignored, and the marking stands either way.
                            postAction.run();
                        } catch (Exception e) {}
                    }
                }
            }).cancelable(false);
            UiHelper.showFullscreenDialog(builder.build());
        }
    }

    /**
     * Same gating and marking as showTutorialDialog but with a styled Spannable body; here the
     * button dismisses the dialog before marking the id.
     */
    public static void showSpannableDialog(long minIntervalMillis, String title, Spannable message, Context context, final String id, final Runnable postAction) {
        if (!getPrefs().hasBeenShown(id) && isIntervalElapsed(minIntervalMillis)) {
            recordTutorialTime();
            MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
            if (!StringUtils.isBlank(title)) {
                builder.title(title);
            }
            // isBlank takes the Spannable as a CharSequence, so a body of only whitespace is left
            // out.
            if (!StringUtils.isBlank(message)) {
                builder.content(message);
            }
            builder.positiveText(R.string.got_it).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    recordTutorialTime();
                    getPrefs().markShown(id);
                    if (postAction != null) {
                        try {
                            postAction.run();
                        } catch (Exception e) {}
                    }
                }
            }).cancelable(false);
            UiHelper.showFullscreenDialog(builder.build());
        }
    }

    /**
     * Checks the shown flag first, so the string resource is resolved only for unshown ids;
     * showTextSnackbar repeats the check along with the interval.
     */
    public static Snackbar showTextSnackbarRes(long minIntervalMillis, String id, int res, boolean blocking) {
        if (getPrefs().hasBeenShown(id)) {
            return null;
        }
        return showTextSnackbar(minIntervalMillis, id, AppUtils.getString2(res), blocking);
    }

    /**
     * Returns the shown bar, or null when the interval has not elapsed, the message is null, the
     * id is shown, UiHelper returns no bar, or anything throws.
     */
    public static Snackbar showTextSnackbar(long minIntervalMillis, final String id, CharSequence message, boolean blocking) {
        if (!isIntervalElapsed(minIntervalMillis)) {
            return null;
        }
        if (message == null) {
            return null;
        }
        try {
            if (getPrefs().hasBeenShown(id)) {
                return null;
            }
            // Blocking bars get an HTML suffix and no action button, and only a manual dismissal
            // marks them. Non-blocking bars get a got-it action that marks the id, dismisses the
            // bar and records the time.
            if (blocking) {
                SpannableStringBuilder span = new SpannableStringBuilder(message);
                span.append(Html.fromHtml(AppUtils.getString2(R.string.blocking_tooltip_suffix)));
                message = span;
            }
            // LENGTH_INDEFINITE keeps the bar up until it is dismissed, by the user or by
            // dismissCurrent.
            final Snackbar bar = UiHelper.makeSnackbarForCurrent(message, Snackbar.LENGTH_INDEFINITE);
            if (bar != null) {
                if (blocking) {
                    bar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            if (Snackbar.Callback.DISMISS_EVENT_MANUAL == event) {
                                getPrefs().markShown(id);
                            }
                        }
                    });
                } else {
                    bar.setAction(R.string.got_it, new ClickListener() {
                        @Override
                        public void onClicked(View v) {
                            try {
                                getPrefs().markShown(id);
                                bar.dismiss();
                                recordTutorialTime();
                            } catch (Throwable e) {}
                        }
                    });
                }
                // If no message view is found, the icon and padding changes are skipped.
                TextView textView = ViewUtils.getSnackbarMessageView(bar);


                if (textView != null) {
                    // bind paddings
                    textView.setPadding(0, textView.getPaddingTop(), textView.getPaddingRight(), textView.getCompoundPaddingBottom());
                    // set icon
                    Drawable right = ResourceUtils.getTintedDrawable(textView.getContext(), R.drawable.bulb, ThemeManager.getInstance().getTintColor(textView.getContext()));
                    // The tinted bulb is wrapped and both get its intrinsic bounds; the wrapper
                    // becomes the left compound drawable of the message text.
                    Drawable wrapped = new DrawableWrapperCompat(right);
                    right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                    wrapped.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());

                    textView.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null);

                }
                // remove the start padding of the snackbar view
                View baseView = bar.getView();
                if (baseView != null) {
                    // Only the left padding changes; the other three sides keep their values.
                    baseView.setPadding(0, baseView.getPaddingTop(), baseView.getPaddingRight(), baseView.getPaddingBottom());
                }
                // A long tutorial text can wrap onto up to 10 lines.
                UiHelper.setSnackbarMaxLines(bar, 10);
                // The time is recorded as the bar appears, and this bar becomes the one
                // dismissCurrent closes.
                recordTutorialTime();
                bar.show();
                currentSnackbar = new WeakReference<>(bar);
                return bar;
            }
        } catch (Throwable e) {}
        return null;
    }

    private static void showMessageRes(int res) {
        showMessage(AppUtils.getString2(res));
    }

    /**
     * The id is marked before the message is shown, so it counts as shown even if the toast later
     * fails.
     */
    public static void showMessageOnce(long minIntervalMillis, String id, int messageRes) {
        if (!isTutorialEnabled()) {
            return;
        }
        if (!isIntervalElapsed(minIntervalMillis)) {
            return;
        }
        if (!getPrefs().hasBeenShown(id)) {
            getPrefs().markShown(id);
            showMessageRes(messageRes);
        }
    }

    /**
     * Records the time at once, then hands the display to UiHelper.postDelayed with a 0 ms delay.
     * Up to API N a ToastView shows for 1000 * 15 = 15,000 ms; newer versions use a long toast.
     * Display errors are dropped.
     */
    private static void showMessage(final String message) {
        recordTutorialTime();
        UiHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                        ToastView tooltip = new ToastView(MyApplication.getInstance());
                        tooltip.setDuration(1000 * 15);
                        tooltip.setText(message);
                        tooltip.show();
                    } else {
                        UiHelper.showLongToastMessage(message);
                    }
                } catch (Exception e) {

                }
            }
        }, 0);
    }

    /**
     * Returns the shown tooltip, or null when the id is shown, the interval has not elapsed, the
     * target is null or off screen, or anything throws.
     */
    public static Tooltip.TooltipView showTooltip(long minIntervalMillis, final View targetView, float targetDiff, final String id, String text, Tooltip.Gravity alignment, int gravity, Tooltip.AnimationBuilder bkgOptions, boolean blocking, final Runnable postDismissAction) {
        Tooltip.TooltipView tooltip = null;
        try {
            if (getPrefs().hasBeenShown(id)) {
                return null;
            }
            if (!isIntervalElapsed(minIntervalMillis)) {
                return null;
            }
            if (targetView == null) {
                return null;
            }
            if (!ViewUtils.isViewOnScreen(targetView)) {
                return null;
            }
            Context context = targetView.getContext();
            Activity activity = ThemeCache.findActivity(context);
            if (activity != null) {
                Window window = activity.getWindow();
                ViewGroup viewGroup = (ViewGroup) window.getDecorView();
                // The search covers the activity's decor view; a tooltip already present there
                // makes this call give up rather than stack a second one.
                Tooltip.TooltipView existing = (Tooltip.TooltipView) ViewUtils.findChildOfType(viewGroup, Tooltip.TooltipView.class);
                if (existing != null) {
                    return null;
                }
            }
            // insidePolicy(true, true) lets a touch inside close the tooltip; outsidePolicy(false,
            // false) ignores touches outside it. Activation waits 500 ms.
            Tooltip.Builder builder = new Tooltip.Builder(101).anchor(targetView, targetDiff, alignment)
                    .closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, true).outsidePolicy(false, false), Integer.MAX_VALUE)
                    .activateDelay(500)
                    .withStyleId(R.style.tooltipStyle)
                    .withCallback(new Tooltip.Callback() {
                        @Override
                        public void onTooltipFailed(Tooltip.TooltipView tooltipView) {
                        }

                        @Override
                        public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean fromUser, boolean containsTouch) {
                            // postDismissAction runs only when the user closed the tooltip by
                            // touching inside it, not when it is hidden by code.
                            if (postDismissAction != null && fromUser && containsTouch) {
                                postDismissAction.run();
                            }
                        }

                        @Override
                        public void onTooltipShown(Tooltip.TooltipView tooltipView) {
                            // Unlike the snackbars, the id is marked as soon as the tooltip
                            // appears, not on acknowledgement.
                            recordTutorialTime();
                            getPrefs().markShown(id);
                        }

                        @Override
                        public void onTooltipHidden(Tooltip.TooltipView tooltipView) {
                            recordTutorialTime();
                        }
                    }).showDelay(gravity).text(text).withArrow(true).withOverlay(false);
            if (bkgOptions != null) {
                builder.floatingAnimation(bkgOptions);
            }
            // Blocking tooltips set the style and close policy again, cannot be closed by any
            // touch inside or outside, and carry the suffix text.
            if (blocking) {
                builder.withStyleId(R.style.blocking_tooltip);
                builder.closePolicy(new Tooltip.ClosePolicy().insidePolicy(false, false).outsidePolicy(false, false), Integer.MAX_VALUE);
                String extraMessage = AppUtils.getString2(R.string.blocking_tooltip_suffix);
                builder.text(text + extraMessage);
            } else {
                // Non-blocking tooltips are drawn from the custom_tooltip layout.
                builder.withCustomView(R.layout.custom_tooltip, false);

            }
            // After show() the activity's destroy cleanup is registered and the time is recorded,
            // as onTooltipShown also does.
            tooltip = Tooltip.make(context, builder.build());
            tooltip.show();
            dismissOnDestroy(context);
            recordTutorialTime();

        } catch (Throwable e) {}
        return tooltip;
    }

    /**
     * Runs the runnable delayMillis after the view's next pre-draw, through a one-shot
     * DelayedPreDrawListener. This requires view, runnable and id to be non-null, the id to be
     * unshown and the interval to have elapsed. Nothing is marked or recorded here, and the checks
     * are not repeated when the runnable finally runs.
     */
    public static void runWhenPreDrawn(long minIntervalMillis, String id, View view, long delayMillis, Runnable runnable) {
        if (view != null && runnable != null && id != null) {
            if (getPrefs().hasBeenShown(id)) {
                return;
            }
            if (!isIntervalElapsed(minIntervalMillis)) {
                return;
            }
            ViewTreeObserver obs = view.getViewTreeObserver();
            // An observer that is no longer alive cannot take listeners, so nothing is scheduled.
            if (obs == null || !obs.isAlive()) {
                return;
            }
            obs.addOnPreDrawListener(new DelayedPreDrawListener(view, runnable, delayMillis));
        }
    }

    /**
     * Pulses an attached view by scaling it, unless the id is shown or the view is mid-animation.
     * Null scales default to 0.5 and 1.25, and a null repetition to 5. The interval is not checked
     * and nothing is recorded.
     */
    public static void pulseView(View view, String id, Float pulseStartScale, Float pulseEndScale, Integer repetition) {
        if (view == null || id == null) {
            return;
        }
        if (!view.isAttachedToWindow()) {
            return;
        }
        if (pulseStartScale == null) {
            pulseStartScale = 0.5f;
        }
        if (pulseEndScale == null) {
            pulseEndScale = 1.25f;
        }
        if (repetition == null) {
            repetition = 5;
        }
        if (getPrefs().hasBeenShown(id)) {
            return;
        }
        Animation currentAnim = view.getAnimation();
        if (currentAnim != null && currentAnim.hasStarted() && !currentAnim.hasEnded()) {
            return;
        }
        // A pivot of 0.5 relative to self on both axes is the view's center. With REVERSE mode and
        // a repeat count of 5 there are 6 passes of 2000 ms, alternating grow and shrink, 12 s in
        // all.
        final ScaleAnimation anim = new ScaleAnimation(pulseStartScale, pulseEndScale, pulseStartScale, pulseEndScale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(2000);
        anim.setRepeatMode(ScaleAnimation.REVERSE);
        anim.setRepeatCount(repetition);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Marking the id elsewhere stops the pulse at the next repeat boundary.
                if (getPrefs().hasBeenShown(id)) {
                    try {
                        animation.cancel();
                    } catch (Throwable e) {}
                }
            }
        });
        // The animation check is repeated inside the post, because another animation may have
        // started before it runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                Animation currentAnim = view.getAnimation();
                if (currentAnim != null && currentAnim.hasStarted() && !currentAnim.hasEnded()) {
                    return;
                }
                view.startAnimation(anim);
            }
        });
    }
}
