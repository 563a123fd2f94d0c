/*
 * Defines the child rows of the expandable drawer sections and what tapping each one does. Each
 * row holds a SubitemType. Binding sets the row's text and a click listener that passes the row's
 * context to the type's perform, which hands it to the constant's MenuAction. Most actions start
 * an activity, with extras that pick which view it shows. goto_user shows an input dialog and
 * posts the entered text as a UrlHolder on the default EventBus, and goto_faq opens a link.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.holders.CloseDrawerEvent;
import app.holder.UrlHolder;

import java.util.List;

import app.prefs.MenuReplacer;
import app.accounts.AccountManager2;
import app.link.LinkOpener;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

import o.o.joey.Activities.BookmarkActivity;
import o.o.joey.Activities.ElmeVelActivity;
import o.o.joey.Activities.FriendListActivity;
import o.o.joey.Activities.Messages;
import o.o.joey.Activities.ReplyActivity;
import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.R;

public class DrawerSubitem extends eu.davidea.flexibleadapter.items.AbstractSectionableItem<DrawerSubitem.ViewHolder, ExpandableDrawerItem> {
    /**
     * Holds the row's label and behaviour; the constructor sets it once and every bind reads it.
     */
    SubitemType type;

    public DrawerSubitem(ExpandableDrawerItem parentItem, SubitemType subitemType) {
        super(parentItem);
        this.type = subitemType;
    }

    /**
     * Compares by identity, so the adapter treats two subitems built with the same parent and type
     * as different items.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_subitem;
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        // The title was resolved when the enum was loaded, and MenuReplacer.translate is applied
        // to it on every bind, so the row shows whatever translate returns at bind time.
        holder.textView.setText(MenuReplacer.translate(type.getTitle()));
        // A new listener is set on each bind, which replaces the one left by the item that last
        // used this recycled view.
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                try {
                    // The row view's own context is passed on, so the activity starts from the
                    // context that hosts the drawer. Any Throwable from the action is caught and
                    // dropped, so a failing action ends the click with no effect.
                    type.perform(holder.itemView.getContext());
                } catch (final Throwable ignored) {
                }
            }
        });
    }

    @Override
    public ViewHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        return new ViewHolder(v, adapter);
    }


    /**
     * Looks up the subitem's TextView once, when the holder is created, so binds reuse it.
     */
    public static class ViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        TextView textView;

        public ViewHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter fastAdapter) {
            super(itemView, fastAdapter);
            findTextView(itemView);
        }

        private void findTextView(View v) {
            textView = (TextView) v.findViewById(R.id.left_drawer_subitem_textview);
        }

    }


    /**
     * One tap behaviour; every SubitemType constant except blank supplies an anonymous subclass of
     * it.
     */
    public static abstract class MenuAction {
        public abstract void perform(Context context);
    }


    /**
     * Each constant pairs a title with the action run on tap. The title is resolved through
     * AppUtils.getString2 once, when the enum class first initialises.
     */
    public enum SubitemType {
        profile_saved(AppUtils.getString2(R.string.profile_saved), new MenuAction() {
            @Override
            public void perform(final Context context) {
                Intent i = new Intent(context, UserProfileActivity.class);
                // The four profile entries differ only in extra_where. Each opens the signed-in
                // user's own profile, using the username AccountManager2 holds at the moment of
                // the tap.
                i.putExtra("username", AccountManager2.getInstance().getUsername());
                i.putExtra("extra_where", "saved");
                context.startActivity(i);

            }
        }),
        profile_comments(AppUtils.getString2(R.string.profile_comments), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, UserProfileActivity.class);
                i.putExtra("username", AccountManager2.getInstance().getUsername());
                i.putExtra("extra_where", "comments");
                context.startActivity(i);
            }
        }),
        profile_submitted(AppUtils.getString2(R.string.profile_submitted), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, UserProfileActivity.class);
                i.putExtra("username", AccountManager2.getInstance().getUsername());
                i.putExtra("extra_where", "submitted");
                context.startActivity(i);
            }
        }),
        profile_upvoted(AppUtils.getString2(R.string.profile_upvoted), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, UserProfileActivity.class);
                i.putExtra("username", AccountManager2.getInstance().getUsername());
                // The upvoted entry asks the profile screen for "liked", not "upvoted".
                i.putExtra("extra_where", "liked");
                context.startActivity(i);
            }
        }),
        profile_friendList(AppUtils.getString2(R.string.profile_friend_list), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, FriendListActivity.class);
                context.startActivity(i);
            }
        }),
        mail_compose(AppUtils.getString2(R.string.messages_compose), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, ReplyActivity.class);
                // Only this boolean extra is passed; no recipient or target is set here.
                i.putExtra("extra_message", true);
                context.startActivity(i);
            }
        }),
        mail_all(AppUtils.getString2(R.string.messages_all), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, Messages.class);
                // The mail entries all open Messages and differ only in where_messages; the
                // all-mail entry uses "inbox".
                i.putExtra("where_messages", "inbox");
                context.startActivity(i);
            }
        }),
        mail_unread(AppUtils.getString2(R.string.messages_unread), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, Messages.class);
                i.putExtra("where_messages", "unread");
                context.startActivity(i);
            }
        }),
        mail_messages(AppUtils.getString2(R.string.messages_messages), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, Messages.class);
                i.putExtra("where_messages", "messages");
                context.startActivity(i);
            }
        }),
        mail_sent(AppUtils.getString2(R.string.messages_sent), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, Messages.class);
                i.putExtra("where_messages", "sent");
                context.startActivity(i);
            }
        }),
        mail_mentions(AppUtils.getString2(R.string.messages_mentions), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, Messages.class);
                i.putExtra("where_messages", "mentions");
                context.startActivity(i);
            }
        }),
        goto_trackedPosts(AppUtils.getString2(R.string.goto_comment_alert), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, ElmeVelActivity.class);
                context.startActivity(i);
            }
        }),
        goto_reading_list(AppUtils.getString2(R.string.goto_bookmarks), new MenuAction() {
            @Override
            public void perform(Context context) {
                Intent i = new Intent(context, BookmarkActivity.class);
                context.startActivity(i);
            }
        }),
        goto_user(AppUtils.getString2(R.string.goto_user), new MenuAction() {
            @Override
            public void perform(final Context context) {
                // A CloseDrawerEvent is posted here and again just before the dialog is shown, so
                // each tap sends the drawer two close requests.
                org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                // The false argument forbids empty input. The input callback is left empty because
                // the text is read straight from the EditText when the positive button or the
                // keyboard action submits it.
                final MaterialDialog inputDialog = AppUtils.createStyledDialogBuilder(context)
                        .alwaysCallInputCallback()
                        .title(R.string.goto_user_title)
                        .input(AppUtils.getString2(R.string.goto_user_edit_hint), "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                            }
                        })
                        .positiveText(R.string.go)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Posts the raw, untrimmed field text as a UrlHolder; nothing here
                                // opens it directly.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new UrlHolder(dialog.getInputEditText().getText().toString()));
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Cancel only dismisses the dialog; nothing is posted.
                                dialog.dismiss();
                            }
                        })
                        .build();

                EditText inputEditText = inputDialog.getInputEditText();
                // Makes the keyboard's action key Go, so tapping it reaches the editor-action
                // listener below.
                inputEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
                inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // IME_ACTION_DONE, IME_ACTION_GO or an Enter key event submits here without going through
                        // the positive button, so the empty-input check is repeated on
                        // this path.
                        if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_GO == actionId
                                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                            // A hardware Enter delivers both key-down and key-up here. Only the
                            // down submits; the up is consumed and does nothing. For example,
                            // Enter down posts "foo" and dismisses the dialog, then Enter up
                            // returns true with no effect.
                            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                                return true;
                            }
                            String input = inputEditText.getText().toString();
                            if (input.isEmpty()) {
                                // Empty text is consumed without posting, and the dialog stays
                                // open.
                                return true;
                            }
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UrlHolder(input));
                            // On this path the dialog is dismissed through UiHelper right after
                            // the post.
                            UiHelper.dismissDialog(inputDialog);
                            return true; // consume.
                        }
                        return false; // pass on to other listeners.
                    }
                });
                org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                UiHelper.showFullscreenDialog(inputDialog);
            }
        }),

        /**
         * The FAQ link opens first, and the CloseDrawerEvent is posted afterwards.
         */
        goto_faq(AppUtils.getString2(R.string.goto_faq), new MenuAction() {
            @Override
            public void perform(Context context) {
                LinkOpener.openUrl(context, AppUtils.getString2(R.string.faq_url));
                org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
            }
        }),

        /**
         * Placeholder row with an empty title and no action.
         */
        blank("",null);

        String title;

        MenuAction action;

        SubitemType(String title, MenuAction action) {
            this.title = title;
            this.action = action;
        }

        /**
         * Runs the constant's action with the given context; when the action is null, as on blank,
         * the call does nothing.
         */
        public void perform(Context context) {
            if (null != action) {
                action.perform(context);
            }
        }
        public String getTitle() {
            return title;
        }
    };
}
