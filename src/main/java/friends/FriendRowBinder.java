/*
 * Binds one friend row to a user record: the name text plus three click handlers. The message
 * button opens ReplyActivity with the message flag and the user's name, a tap on the row opens
 * UserProfileActivity for that name, and the remove button asks for confirmation in a dialog.
 * Confirming calls runFriendAction, which records the hidden state for the name in
 * ContentStateCache, cancels this binder's earlier FriendTask and starts a new one. FriendAdapter
 * builds a new binder on every bind, so currentTask only tracks tasks started from the same
 * binding.
 */
package friends;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.dean.jraw.models.UserRecord;

import app.actions.ContributionActions;
import app.notify.ContentStateCache;
import app.profile.UserProfileAdapter;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

import o.o.joey.Activities.ReplyActivity;
import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class FriendRowBinder {
  UserRecord user;
  FriendViewHolder holder;
  UserProfileAdapter.FriendTask currentTask;
  public FriendRowBinder(FriendViewHolder holder, UserRecord user){
    this.holder = holder;
    this.user = user;
  }

  private void runFriendAction(final String username, boolean hide){
    ContentStateCache.setUserHiddenByName(username, hide);
    // Only one task per binder runs at a time; a second confirmation cancels the first before
    // starting its own.
    UiHelper.cancelTask(currentTask);

    currentTask  = new UserProfileAdapter.FriendTask(username, hide);
    currentTask.startOn(ContributionActions.executor);
  }

public void bind(){

    holder.userName.setText(user.getFullName());
    // Listeners are set on every bind, so a recycled row's handlers for its previous user are
    // replaced.
    holder.messageButton.setOnClickListener(new ClickListener() {
      @Override
      public void onClicked(View view) {

        Context context = view.getContext();
        Intent intent = new Intent(context, ReplyActivity.class);
        intent.putExtra("extra_message", true);
        intent.putExtra("extra_username", user.getFullName());
        context.startActivity(intent);
      }
    });

    holder.itemView.setOnClickListener(new ClickListener() {
      @Override
      public void onClicked(View view) {

        Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
        intent.putExtra("username", user.getFullName());
        view.getContext().startActivity(intent);
      }
    });

    holder.removeButton.setOnClickListener(new ClickListener() {
      @Override
      public void onClicked(View view) {
          try {
            final MaterialDialog.Builder dialogBuilder = AppUtils.createStyledDialogBuilder(view.getContext());
            dialogBuilder
                .content(AppUtils.getFormattedString(R.string.unfriend_dialog_content, user.getFullName()))
                .positiveText(R.string.yes).onPositive(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Confirming passes the value of user.getFullName() with hide set to false.
                    runFriendAction(user.getFullName(),  false);
                  }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                  }
                });
            UiHelper.showFullscreenDialog(dialogBuilder.build());
          } catch (Exception e){}
      }
    });

  }

}
