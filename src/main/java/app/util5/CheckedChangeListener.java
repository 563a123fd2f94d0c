/*
 * Makes turning a switch on go through a confirmation dialog, while turning it off runs
 * onUncheckedAction at once. In the dialog, the positive button keeps the switch on and runs
 * onCheckedAction. The neutral and negative buttons flip the switch back off and run
 * onPositiveAction or onNegativeAction. ignoreChange marks that programmatic flip, so the next
 * onCheckedChanged uses it up instead of treating it as the user turning the switch off.
 */
package app.util5;

import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set just before the listener unchecks the button itself; the next onCheckedChanged clears
     * it, so that uncheck skips onUncheckedAction.
     */
    private boolean ignoreChange;
    MaterialDialog.Builder dialogBuilder;
    Runnable onPositiveAction;
    Runnable onNegativeAction;
    Runnable onCheckedAction;
    Runnable onUncheckedAction;

    public CheckedChangeListener(MaterialDialog.Builder dialogBuilder,
                                 Runnable onCheckedAction,
                                 Runnable onUncheckedAction,
                                 Runnable onPositiveAction,
                                 Runnable onNegativeAction) {
        this.dialogBuilder = dialogBuilder;
        this.onCheckedAction = onCheckedAction;
        this.onUncheckedAction = onUncheckedAction;
        this.onPositiveAction = onPositiveAction;
        this.onNegativeAction = onNegativeAction;
    }

    /**
     * Only records the flag and does not touch the button. It must run before setChecked, because
     * setChecked calls onCheckedChanged synchronously.
     */
    private void setButtonCheckedSilently(CompoundButton button, boolean checked) {
        if (button == null) {
            return;
        }
        ignoreChange = checked;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // With the flag set, for example the negative button's setChecked(false) arriving with
        // isChecked false, the flag is cleared and nothing else runs.
        if (ignoreChange) {
            ignoreChange = false;
            if (isChecked && onCheckedAction != null) {
                onCheckedAction.run();
            }
        } else {
            if (isChecked) {
                // The callbacks are registered again on the shared builder at every check, so each
                // dialog acts on the buttonView from the latest event.
                dialogBuilder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                setButtonCheckedSilently(buttonView, true);
                                if (buttonView != null) {
                                    buttonView.setChecked(false);
                                }
                                if (onPositiveAction != null) {
                                    onPositiveAction.run();
                                }
                            }
                        })

                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                setButtonCheckedSilently(buttonView, true);
                                if (buttonView != null) {
                                    buttonView.setChecked(false);
                                }
                                if (onNegativeAction != null) {
                                    onNegativeAction.run();
                                }
                            }
                        })

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (onCheckedAction != null) {
                                    onCheckedAction.run();
                                }
                            }
                        });


                UiHelper.showFullscreenDialog(dialogBuilder.build());
            } else {
                if (onUncheckedAction != null) {
                    onUncheckedAction.run();
                }
            }
        }

    }
}
