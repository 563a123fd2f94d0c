package app.core;

import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Switch listener that asks before a switch is turned on. Turning it on shows the dialog of the
 * given builder: the positive button runs onConfirm, the negative button runs onDecline, and the
 * neutral button runs onNeutral, or onDecline when there is none. Turning it off runs onDecline
 * without asking. onCancel runs when the dialog is cancelled.
 */
public class ConfirmedCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final MaterialDialog.Builder builder;
    private final Runnable onConfirm;
    private final Runnable onDecline;
    private final Runnable onNeutral;
    private final Runnable onCancel;

    public ConfirmedCheckListener(MaterialDialog.Builder builder, Runnable onConfirm, Runnable onDecline,
                                  Runnable onNeutral, Runnable onCancel) {
        this.builder = builder;
        this.onConfirm = onConfirm;
        this.onDecline = onDecline;
        this.onNeutral = onNeutral;
        this.onCancel = onCancel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            run(onDecline);
            return;
        }
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                run(onConfirm);
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                run(onDecline);
            }
        }).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                run(onNeutral != null ? onNeutral : onDecline);
            }
        }).cancelListener(dialog -> run(onCancel)).show();
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
