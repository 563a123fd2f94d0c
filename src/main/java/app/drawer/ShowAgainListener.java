/*
 * Handles the positive button of the chat tutorial dialog. It records the tutorial time and opens
 * the chat without marking "CH_TUTORIAL" shown, so the dialog appears again on the next click.
 */
package app.drawer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.joey.Tutorial.TutorialMaster;

class ShowAgainListener implements MaterialDialog.SingleButtonCallback {
  final ChatMenuClickListener chatMenuClickListener;
  final Runnable runnable;

  ShowAgainListener(ChatMenuClickListener listener, Runnable runnable) {
    this.chatMenuClickListener = listener;
    this.runnable = runnable;
  }

  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    TutorialMaster.recordTutorialTime();
    runnable.run();
  }
}
