/*
 * Renders one row in the drawer's account list under a DrawerTopItem header, and picks its
 * behaviour by comparing the row's username with two localized strings. The guest row and ordinary
 * account rows switch the active account through AccountManager2 when clicked. The add-account row
 * opens LoginActivity instead. Ordinary rows also show a close icon that asks for confirmation in
 * a dialog before removing the account. Each of these click actions posts a CloseDrawerEvent on
 * the default EventBus.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.holders.CloseDrawerEvent;

import java.util.List;

import o.o.joey.Activities.LoginActivity;
import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

import app.accounts.AccountManager2;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

public class AccountItem extends eu.davidea.flexibleadapter.items.AbstractSectionableItem<AccountItem.AccountViewHolder, DrawerTopItem> {

    /**
     * Shown as-is in the name view and passed to switchAccount or removeAccount; it also selects
     * which of the three row kinds gets bound.
     */
    private String username;

    public AccountItem(DrawerTopItem parentItem, String username) {
        super(parentItem);
        this.username = username;
    }

    /**
     * Identity equality: two items built with the same username are still different items.
     */
    public boolean equals(Object o1) {
        return this == o1;
    }

    public int getLayoutRes() {
        return R.layout.account_list_item;
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, AccountViewHolder holder, int position, List<Object> payloads) {
        // Captured once per bind, so the click listeners below start activities and switch
        // accounts with the row's own context.
        final Context context = holder.itemView.getContext();
        holder.nameView.setText(username);
        // Guest row: the remove button is hidden, and a click switches to the guest account the
        // same way an ordinary row does.
        if (StringUtils.equals(username, AppUtils.getString2(R.string.guest))) {
            holder.removeButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    AccountManager2.getInstance().switchAccount(username, context);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                }
            });
        } else if (StringUtils.equals(username, AppUtils.getString2(R.string.add_account_logged_in))) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setImageResource(R.drawable.plus);
            // The holder may earlier have been bound to an ordinary account, so the remove
            // listener it got there is cleared and the plus icon is made non-clickable. Without
            // this, tapping the plus would open the remove dialog for an unrelated username.
            holder.removeButton.setOnClickListener(null);
            holder.removeButton.setClickable(false);
            holder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    Intent i = new Intent(context, LoginActivity.class);
                    context.startActivity(i);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                }
            });
        } else {
            // Ordinary account row. In Android, setting a click listener on the remove button
            // makes it clickable again, which undoes the setClickable(false) left by a recycled
            // add-account row.
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setImageResource(R.drawable.close);
            holder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    AccountManager2.getInstance().switchAccount(username, context);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                }
            });
            holder.removeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // Removal happens only from the negative button of this dialog. The positive
                    // button is labelled cancel and just dismisses the dialog.
                    UiHelper.showFullscreenDialog(AppUtils.createStyledDialogBuilder(holder.itemView.getContext())
                            .title(R.string.remove_account_title)
                            .content(R.string.remove_account_content)
                            .negativeText(R.string.remove_account).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    // The CloseDrawerEvent goes out before removeAccount runs.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                                    AccountManager2.getInstance().removeAccount(username, holder.itemView.getContext());
                                    dialog.dismiss();
                                }
                            }).positiveText(R.string.cancel).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).build());
                }
            });
        }

    }

    public static class AccountViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public TextView nameView;
        public ImageView removeButton;

        public AccountViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter);
            bindViews(view);
        }

        private void bindViews(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.accountname);
            removeButton = (ImageView) convertView.findViewById(R.id.remove);

        }
    }

    public AccountViewHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        return new AccountViewHolder(v, adapter);
    }


}
