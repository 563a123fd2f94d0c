/*
 * A drawer row for a FlexibleAdapter expandable header, bound to one NavigationItem.
 * bindViewHolder switches on that item to set the icon and the tap action, then sets the
 * translated title. Five of the taps open a screen or share sheet and then post a CloseDrawerEvent
 * on the default EventBus. The remove-ads tap instead calls showRemoveAdsDialog, and the chat tap
 * hands off to ChatMenuClickListener. openChat loads a remotely configured url in the internal
 * browser.
 */
package app.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.holders.CloseDrawerEvent;

import java.util.List;

import app.prefs.MenuReplacer;

import o.o.joey.Activities.InternalBrowserActivity;
import o.o.joey.Activities.LoginActivity;
import o.o.joey.Activities.SubmitActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.SettingActivities.SettingsActivity;
import o.o.joey.SettingActivities.SupportDevelopement;

import app.ui3.ClickListener;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.RemoteConfig;
import app.billing.PurchaseOption;
import app.billing.RemoveAdsOptions;

/**
 * One drawer row bound to a single NavigationItem; the type decides the icon, the title and what a tap
 * does.
 */
public class NavigationDrawer extends eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem<NavigationDrawer.ChatItemHolder, SubredditSubItem> {
    /**
     * The entry this row shows; a null type leaves the row with no icon, title or click listener.
     */
    NavigationItem type;

    public NavigationDrawer(NavigationItem type) {
        // Marks the row as not selectable in the adapter, so a tap only runs the content view's
        // click listener set in bindViewHolder.
        setSelectable(false);
        this.type = type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_item;
    }

    @Override
    public void bindViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, final NavigationDrawer.ChatItemHolder holder, int position, List<Object> payloads) {
        // Returns before the switch and before the title is set, so a null type leaves whatever a
        // recycled holder last showed.
        if (type == null) {
            return;
        }
        // Taken from the item view and captured by each listener below; every screen is started
        // from this context.
        Context context = holder.itemView.getContext();

        // There is no default case, so a NavigationItem added without a case here still gets its title
        // but no icon and no click action.
        switch (type) {
            case add_account_logged_out:
                holder.icon.setImageResource(R.drawable.plus);
                holder.getContentView().setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        // Posted only after startActivity, on the default bus, so whatever listens
                        // for CloseDrawerEvent can close the drawer once the screen is launched.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                    }
                });
                break;
            case report_bug:
                holder.icon.setImageResource(R.drawable.bug);
                holder.getContentView().setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Intent i = new Intent(context, SubmitActivity.class);
                        // The target screen gets the sub_name_without_r string resource as its
                        // "subreddit" extra.
                        i.putExtra("subreddit", DialogUtils2.getString(R.string.sub_name_without_r));
                        context.startActivity(i);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                    }
                });
                break;
            case share_joey:
                holder.icon.setImageResource(R.drawable.group_outline);
                holder.getContentView().setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // The link is the store page url with this app's package name appended
                        // after "id=", formatted into the invite_friends string; the drawer closes
                        // after the share call returns.
                        DialogUtils.shareText(DialogUtils2.getString(R.string.share_joey_heading), DialogUtils2.formatString(R.string.invite_friends, "https://play.google.com/store/apps/details?id=" + context.getPackageName()), context);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                    }
                });
                break;
            case settings:
                holder.icon.setImageResource(R.drawable.settings_outline);
                holder.getContentView().setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Intent intent = new Intent(context, SettingsActivity.class);
                        context.startActivity(intent);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                    }
                });
                break;
            case donate:
                holder.icon.setImageResource(R.drawable.emoticon_happy);
                holder.getContentView().setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Intent intent = new Intent(context, SupportDevelopement.class);
                        context.startActivity(intent);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
                    }
                });
                break;
            case remove_ad:
                holder.icon.setImageResource(R.drawable.adchoices);
                holder.getContentView().setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // Unlike the other entries, this tap posts no CloseDrawerEvent, so the
                        // drawer stays open behind the dialog.
                        showRemoveAdsDialog();
                    }
                });
                break;
            case chat:
                holder.icon.setImageResource(R.drawable.chat_outline);
                // Gets this row, its holder and the context; what the tap does is decided in
                // ChatMenuClickListener.
                holder.getContentView().setOnClickListener(new ChatMenuClickListener(this, holder,
                        context));
                break;
        }

        // Runs for every non-null type, even one with no case above; the title is passed through
        // MenuReplacer.translate before display.
        holder.text.setText(MenuReplacer.translate(type.getTitle()));
    }

    /**
     * Static and built on MyApplication.getCurrentActivity instead of a row's context, so it can
     * be shown without a bound row; with no current activity it does nothing.
     */
    public static void showRemoveAdsDialog() {
        Activity activity = MyApplication.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // When the remote flag isApddtac is on, no purchase list is offered; the dialog shows only
        // the HTML text from getPddtar and a got-it button.
        if (RemoteConfig.getInstance().isApddtac()) {
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils2.builder(activity);
            builder.content(Html.fromHtml(RemoteConfig.getInstance().getPddtar())).positiveText(R.string.got_it);
            DialogUtils.showDialog(builder.build());
        } else {
            final com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils2.builder(activity);
            // Kept final so the callback can look up the chosen option. The preselected position
            // comes from findRemoveAdsIndex on this same list.
            final List<PurchaseOption> items = RemoveAdsOptions.buildOptions();
            builder.items(items)
                    .itemsCallbackSingleChoice(RemoveAdsOptions.findRemoveAdsIndex(items), new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The dialog lists items in list order, so which is a direct index
                            // into items. For example, picking the second row calls
                            // items.get(1).onSelect(). Returning true accepts the choice.
                            items.get(which).onSelect();
                            return true;
                        }
                    })
                    .positiveText(R.string.ok)
                    .neutralText(R.string.cancel)
                    .content(R.string.remove_ad_title);
            DialogUtils.showDialog(builder.build());
        }
    }

    @Override
    public ChatItemHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
        // Every row gets the same holder type, created with selection off.
        return new ChatItemHolder(v, adapter, false);
    }

    public NavigationItem getNavigationItem() {
        return type;
    }

    /**
     * Looks up the icon and title views once when the holder is created, so bindViewHolder can set
     * them directly each time the holder is reused.
     */
    public static class ChatItemHolder extends eu.davidea.viewholders.ExpandableViewHolder {
        public View view;
        ImageView icon;
        TextView text;

        public ChatItemHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean selection) {
            super(v, adapter, selection);
            view = v;
            bindViews(v);
        }

        private void bindViews(View v) {
            icon = v.findViewById(R.id.left_drawer_item_icon);
            text = v.findViewById(R.id.left_drawer_item_textview);
        }
    }

    /**
     * Each title is read through DialogUtils2.getString once, when the enum class is first
     * initialised. It then stays a fixed string for the life of the process.
     */
    public enum NavigationItem {
        add_account_logged_out(DialogUtils2.getString(R.string.add_account)),
        report_bug(DialogUtils2.getString(R.string.report_bug)),
        share_joey(DialogUtils2.getString(R.string.share_joey)),
        settings(DialogUtils2.getString(R.string.settings)),
        donate(DialogUtils2.getString(R.string.donate_left_drawer_entry)),
        remove_ad(DialogUtils2.getString(R.string.remove_ads)),
        chat(DialogUtils2.getString(R.string.chat));

        private String title;

        NavigationItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

    }
    /**
     * Does nothing for a null context. Otherwise it starts InternalBrowserActivity with the url
     * from RemoteConfig.getChur under "weburl", plus SHOULD_ANIMATE and the two other boolean
     * flags set to true.
     */
    public void openChat(Context c) {
        if (c == null) {
            return;
        }
        Intent i = new Intent(c, InternalBrowserActivity.class);
        String url = RemoteConfig.getInstance().getChur();
        i.putExtra("weburl", url);
        i.putExtra("SHOULD_ANIMATE", true);
        i.putExtra("ESHAB", true);
        i.putExtra("EHES", true);
        c.startActivity(i);
    }

    /**
     * Identity equality, so two rows built with the same NavigationItem still count as different
     * items to the adapter.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
