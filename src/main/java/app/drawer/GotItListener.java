/*
 * Handles the neutral button of the chat tutorial dialog. It records the tutorial time and marks
 * "CH_TUTORIAL" shown, so later clicks open the chat directly, then opens the chat.
 */
package app.drawer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.joey.Tutorial.TutorialMaster;

class GotItListener implements MaterialDialog.SingleButtonCallback {
  final ChatMenuClickListener chatMenuClickListener;
  final Runnable runnable;

  GotItListener(ChatMenuClickListener listener, Runnable runnable) {
    this.chatMenuClickListener = listener;
    this.runnable = runnable;
  }

  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    TutorialMaster.recordTutorialTime();
    TutorialMaster.getPrefs().markShown("CH_TUTORIAL");
    runnable.run();
  }
}
