/*
 * Builds one child row under a LeftDrawerItem for a FlexibleAdapter list. Binding sets the row's
 * text to the translated label of its SubItemType and attaches a click listener. The listener
 * passes the row view's context to that type's performAction. Each enum constant pairs a label,
 * fetched once when the enum is first loaded, with an action. An action either starts an activity
 * with extras, shows an input dialog, or opens a link. Drawer closing and navigation requests are
 * posted on the default EventBus rather than called directly.
 */
package app.subscription;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.holders.CloseDrawerEvent;
import app.holder.UrlHolder;

import java.util.List;

import app.prefs.MenuReplacer;

import o.o.joey.Activities.BookmarkActivity;
import o.o.joey.Activities.ElmeVelActivity;
import o.o.joey.Activities.FriendListActivity;
import o.o.joey.Activities.Messages;
import o.o.joey.Activities.ReplyActivity;
import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.R;

import app.ui3.ClickListener;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.accounts.AccountManager2;
import app.link.LinkOpener;

/**
 * Child row under a LeftDrawerItem. Each SubItemType supplies its label and tap action.
 */
public class LeftDrawerSubItem extends eu.davidea.flexibleadapter.items.AbstractSectionableItem<LeftDrawerSubItem.SubItemViewHolder, LeftDrawerItem> {
    /**
     * Picks both the text shown and what a tap does. It is set only in the constructor.
     */
    SubItemType type;

    public LeftDrawerSubItem(LeftDrawerItem parent, SubItemType type) {
        super(parent);
        this.type = type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_subitem;
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, final SubItemViewHolder holder, int position, List<Object> payloads) {
        // The label goes through MenuReplacer.translate on every bind, so the shown text can
        // differ from the stored enum string.
        holder.label.setText(MenuReplacer.translate(type.getLabel()));
        holder.itemView.setOnClickListener(new ClickListener(){
            public void onClicked(View v) {
                // Any Throwable from the action is swallowed, including a failing startActivity or
                // dialog. A bad tap leaves the drawer as it was and does not crash.
                try{
                    type.performAction(holder.itemView.getContext());
                }catch (Throwable ex){
                    // ignore
                }
            }
        });
    }

    @Override
    public SubItemViewHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        return new SubItemViewHolder(v, adapter);
    }

    public static class SubItemViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        TextView label;

        public SubItemViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(v, adapter);
            bindViews(v);
        }

        private void bindViews(View v) {
            label = v.findViewById(R.id.left_drawer_subitem_textview);
        }
    }

    public enum SubItemType {
        /**
         * Each label is read by DialogUtils2.getString while the enum initializes, only once per
         * process. Strings changed later are not picked up.
         */
        profile_saved(DialogUtils2.getString(R.string.profile_saved), new SubItemAction() {
            // The four profile_* actions differ only in the "extra_where" value sent to
            // UserProfileActivity. Each passes the currently signed-in username.
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c, UserProfileActivity.class);
                i.putExtra("username",
                        AccountManager2.getInstance().getUsername());
                i.putExtra("extra_where","saved");
                c.startActivity(i);
            }
        }), //saved R.string.profile_saved
        profile_comments(DialogUtils2.getString(R.string.profile_comments), new SubItemAction() {
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c, UserProfileActivity.class);
                i.putExtra("username",
                        AccountManager2.getInstance().getUsername());
                i.putExtra("extra_where","comments");
                c.startActivity(i);
            }
        }),//comments R.string.profile_comments
        profile_submitted(DialogUtils2.getString(R.string.profile_submitted),new SubItemAction(){
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c,UserProfileActivity.class);
                i.putExtra("username",
                        AccountManager2.getInstance().getUsername());
                i.putExtra("extra_where","submitted");
                c.startActivity(i);
            }
        }),//submitted R.string.profile_submitted
        profile_upvoted(DialogUtils2.getString(R.string.profile_upvoted), new SubItemAction(){
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c, UserProfileActivity.class);
                i.putExtra("username",
                        AccountManager2.getInstance().getUsername());
                // The upvoted entry asks for "liked", not "upvoted". That is the value
                // UserProfileActivity receives.
                i.putExtra("extra_where","liked");
                c.startActivity(i);
            }
        }),//upvoted R.string.profile_upvoted
        profile_friendList(DialogUtils2.getString(R.string.profile_friend_list), new SubItemAction(){
            @Override
            public void execute(Context c) {
                c.startActivity(new Intent(c, FriendListActivity.class));
            }
        }),//friendlist R.string.profile_friend_list
        mail_compose(DialogUtils2.getString(R.string.messages_compose), new SubItemAction(){
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c, ReplyActivity.class);
                // The true flag marks the ReplyActivity launch as a new message rather than a
                // reply.
                i.putExtra("extra_message", true);
                c.startActivity(i);
            }
        }),//messageCompose R.string.messages_compose
        /**
         * The mail_* actions all open Messages and differ only in "where_messages": inbox, unread,
         * messages, sent or mentions.
         */
        mail_all(DialogUtils2.getString(R.string.messages_all), new SubItemAction(){
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c, Messages.class);
                i.putExtra("where_messages", "inbox");
                c.startActivity(i);
            }
        }),//messageInbox R.string.messages_all
        mail_unread(DialogUtils2.getString(R.string.messages_unread), new SubItemAction(){
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c, Messages.class);
                i.putExtra("where_messages", "unread");
                c.startActivity(i);
            }
        }),//unread R.string.messages_unread
        mail_messages(DialogUtils2.getString(R.string.messages_messages), new SubItemAction(){
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c, Messages.class);
                i.putExtra("where_messages", "messages");
                c.startActivity(i);
            }
        }),//messages R.string.messages_messages
        mail_sent(DialogUtils2.getString(R.string.messages_sent), new SubItemAction(){
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c, Messages.class);
                i.putExtra("where_messages", "sent");
                c.startActivity(i);
            }
        }),//sent R.string.messages_sent
        mail_mentions(DialogUtils2.getString(R.string.messages_mentions), new SubItemAction(){
            @Override
            public void execute(Context c) {
                Intent i = new Intent(c, Messages.class);
                i.putExtra("where_messages", "mentions");
                c.startActivity(i);
            }
        }),//mentions R.string.messages_mentions
        goto_trackedPosts(DialogUtils2.getString(R.string.goto_comment_alert), new SubItemAction() {
            @Override
            public void execute(Context c) {
                c.startActivity(new Intent(c, ElmeVelActivity.class));
            }
        }),///trackedPosts goto_comment_alert
        goto_reading_list(DialogUtils2.getString(R.string.goto_bookmarks), new SubItemAction() {
            @Override
            public void execute(Context c) {
                c.startActivity(new Intent(c, BookmarkActivity.class));
            }
        }),//readingList goto_bookmarks
        goto_user(DialogUtils2.getString(R.string.goto_user), new SubItemAction() {
            @Override
            public void execute(Context c) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                final EditText editText;
                // alwaysCallInputCallback with allowEmptyInput false makes material-dialogs
                // re-check the text on each keystroke. This keeps the Go button disabled while the
                // field is empty, so the callback body can stay empty.
                final com.afollestad.materialdialogs.MaterialDialog dialog = DialogUtils2.builder(c)
                        .alwaysCallInputCallback()
                        .title(R.string.goto_user_title)
                        .input(DialogUtils2.getString(R.string.goto_user_edit_hint), "", false, new
                                com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence input) {
                                        //nothing
                                    }
                                })
                        .positiveText(R.string.go)
                        .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction
                                    dialogAction) {
                                // The typed text goes out as a UrlHolder event. The dialog does no
                                // navigation itself.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new UrlHolder(materialDialog.getInputEditText().getText().toString()));
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        })
                        .build();
                // The dialog is built before its field is read, because getInputEditText only
                // exists after build.
                editText = dialog.getInputEditText();
                editText.setImeOptions(EditorInfo.IME_ACTION_GO);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Submission is accepted from the keyboard's Done or Go action, or from a
                        // hardware Enter key.
                        if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_GO == actionId
                                || ((event != null)
                                && (event
                                .getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                            // A hardware Enter sends both down and up events. Only ACTION_DOWN
                            // posts, so one press posts once. Up events and empty text are still
                            // consumed by returning true, which keeps the keyboard's default
                            // action from running.
                            if ((event != null && event.getAction() != KeyEvent.ACTION_DOWN) || editText.getText().length() == 0) {
                                return true;
                            }
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UrlHolder(editText.getText().toString()));
                            DialogUtils.dismissDialog(dialog);
                            return true;
                        }
                        return false;
                    }


                });
                // The drawer-close event is posted a second time just before the dialog appears.
                org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                DialogUtils.showDialog(dialog);
            }
        }),
        goto_faq(DialogUtils2.getString(R.string.goto_faq), new SubItemAction() {
            @Override
            public void execute(Context c) {
                // The FAQ link opens first and the drawer-close event follows it.
                LinkOpener.openUrl(c, DialogUtils2.getString(R.string.faq_url));
                org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
            }
        }),
        /**
         * blank has an empty label and a null action, so tapping it does nothing because of the
         * null check in performAction.
         */
        blank("", null);

        String label;
        SubItemAction action;

        SubItemType(String label, SubItemAction action) {
            this.label = label;
            this.action = action;
        }

        public void performAction(Context c) {
            if(action != null) {
                action.execute(c);
            }
        }


        public String getLabel() {
            return label;
        }
    }

    public static abstract class SubItemAction {
        public abstract void execute(Context c);
    }

    /**
     * Identity equality means two rows with the same SubItemType are still different items to the
     * adapter. The inherited hashCode stays consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
