/*
 * Opens the chat from a drawer entry, but first shows a one-time tutorial dialog. The click builds
 * an OpenChatRunnable. When the "CH_TUTORIAL" key is already marked shown, that runnable runs
 * straight away. Otherwise both buttons of the dialog run that same runnable after their own
 * bookkeeping. Only the neutral button marks the tutorial shown, so the positive button lets the
 * dialog appear again on the next click.
 */
package app.drawer;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import app.accounts.AccountManager2;
import app.joey.Tutorial.TutorialMaster;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

import o.o.joey.R;

class ChatMenuClickListener extends ClickListener {
  final NavigationDrawer navigationDrawer;
  final NavigationDrawer.ChatItemHolder chatItemHolder;
  final Context context;

  ChatMenuClickListener(NavigationDrawer navigationDrawer, final NavigationDrawer.ChatItemHolder chatItemHolder,
                        final Context context) {
    this.navigationDrawer = navigationDrawer;
    this.chatItemHolder = chatItemHolder;
    this.context = context;
  }

  @Override
  public void onClicked(View view) {
    Runnable runnable = new OpenChatRunnable(this);
    if (TutorialMaster.getPrefs().allShown("CH_TUTORIAL")) {
      runnable.run();
    } else {
      // The tutorial string is filled in with the current username and then parsed as HTML before
      // it is shown.
      String tutorialContent = AppUtils.getFormattedString(R.string.chat_tutotrial_content, AccountManager2.getInstance().getUsername());
      SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(tutorialContent));
      MaterialDialog materialDialog = AppUtils.createStyledDialogBuilder(context)
          .title(AppUtils.getString2(R.string.chat_tutorial_title))
          .content(builder)
          .neutralText(AppUtils.getString2(R.string.got_it))
          .onNeutral(new GotItListener(this, runnable))
          .positiveText(AppUtils.getString2(R.string.show_again))
          .onPositive(new ShowAgainListener(this, runnable))
          .build();
      UiHelper.showFullscreenDialog(materialDialog);
    }
  }
}
