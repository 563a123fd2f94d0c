/*
 * Handles a tap on a left-drawer row whose job is to open chat. The chat-opening step is wrapped
 * in one OpenChatRunnable built at the start of each tap. It runs straight away once the
 * "CH_TUTORIAL" tutorial counts as all shown. Otherwise a tutorial dialog is shown first. The
 * runnable reads the drawer item and holder stored here, so both must be set in the constructor
 * before any click.
 */
package app.subscription;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;

import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import app.ui3.ClickListener;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.accounts.AccountManager2;

class ChatClickListener extends ClickListener {
    final LeftDrawerItem.ItemViewHolder holder;
    final LeftDrawerItem leftDrawerItem;
    final Context context;

    ChatClickListener(LeftDrawerItem l, LeftDrawerItem.ItemViewHolder h, Context c) {
        leftDrawerItem = l;
        holder = h;
        context = c;
    }

    @Override
    public void onClicked(View v) {
        // One instance serves the direct path and both dialog buttons, so each path opens chat in
        // the same way.
        final Runnable chatRunnable = new OpenChatRunnable(this);
        if (TutorialMaster.getPrefs().allShown("CH_TUTORIAL")) {
            chatRunnable.run();
        } else {
            // The current username is put into the tutorial text, and Html.fromHtml turns its
            // markup into styled spans for the dialog body.
            String content = DialogUtils2.formatString(R.string.chat_tutotrial_content, AccountManager2.getInstance().getUsername());
            SpannableStringBuilder ssb = new SpannableStringBuilder(Html.fromHtml(content));
            com.afollestad.materialdialogs.MaterialDialog.Builder dialogBuilder = DialogUtils2
                    .builder(context)
                    .title(DialogUtils2.getString(R.string.chat_tutorial_title))
                    .content(ssb)
                    .neutralText(DialogUtils2.getString(R.string.got_it))
                    .onNeutral(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                            chatRunnable.run();
                        }
                    })
                    .positiveText(DialogUtils2.getString(R.string.show_again))
                    .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                            chatRunnable.run();
                        }
                    });
            DialogUtils.showDialog(dialogBuilder.build());
        }
    }
}
