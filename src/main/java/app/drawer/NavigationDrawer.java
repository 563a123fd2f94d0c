package app.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.PurchaseOption;
import app.billing.RemoveAdsOptions;
import app.util5.RemoteConfig;
import app.holders.CloseDrawerEvent;
import app.prefs.MenuReplacer;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

import java.util.List;

import o.o.joey.Activities.InternalBrowserActivity;
import o.o.joey.Activities.LoginActivity;
import o.o.joey.Activities.SubmitActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.SettingActivities.SettingsActivity;
import o.o.joey.SettingActivities.SupportDevelopement;

/**
 * A top-level drawer row for one NavigationItem; the item decides the icon, the title and what a
 * tap does. Every row that opens a screen closes the drawer after starting it; remove_ad and chat
 * leave it open.
 */
public class NavigationDrawer extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<NavigationDrawer.ChatItemHolder> {
    private final NavigationItem navigationItem;

    public NavigationDrawer(NavigationItem navigationItem) {
        this.navigationItem = navigationItem;
    }

    public NavigationItem getNavigationItem() {
        return navigationItem;
    }

    /**
     * Identity equality, so two rows of the same item are never equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_item;
    }

    @Override
    public ChatItemHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        return new ChatItemHolder(v, adapter);
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, ChatItemHolder holder, int position, List<Object> payloads) {
        final Context context = holder.itemView.getContext();
        holder.icon.setImageResource(navigationItem.getIconRes());
        holder.text.setText(MenuReplacer.translate(navigationItem.getTitle()));
        if (navigationItem == NavigationItem.chat) {
            holder.getContentView().setOnClickListener(new ChatMenuClickListener(this, holder, context));
            return;
        }
        if (navigationItem == NavigationItem.remove_ad) {
            holder.getContentView().setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    showRemoveAdsDialog();
                }
            });
            return;
        }
        holder.getContentView().setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                open(context);
                org.greenrobot.eventbus.EventBus.getDefault().post(new CloseDrawerEvent());
            }
        });
    }

    private void open(Context context) {
        switch (navigationItem) {
            case add_account_logged_out:
                context.startActivity(new Intent(context, LoginActivity.class));
                break;
            case report_bug:
                Intent report = new Intent(context, SubmitActivity.class);
                report.putExtra("subreddit", AppUtils.getString2(R.string.sub_name_without_r));
                context.startActivity(report);
                break;
            case share_joey:
                UiHelper.shareText(AppUtils.getString2(R.string.share_joey_heading), AppUtils.getFormattedString(R.string.invite_friends, "https://play.google.com/store/apps/details?id=" + context.getPackageName()), context);
                break;
            case settings:
                context.startActivity(new Intent(context, SettingsActivity.class));
                break;
            case donate:
                context.startActivity(new Intent(context, SupportDevelopement.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the remove-ads options on the current activity, or, when remote config says so, only
     * its message. Does nothing without a current activity.
     */
    public static void showRemoveAdsDialog() {
        Activity activity = MyApplication.getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (RemoteConfig.getInstance().isApddtac()) {
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(activity);
            builder.content(Html.fromHtml(RemoteConfig.getInstance().getPddtar())).positiveText(R.string.got_it);
            UiHelper.showFullscreenDialog(builder.build());
            return;
        }
        // The selection callback indexes into this same list, so "which" matches the order shown.
        final List<PurchaseOption> items = RemoveAdsOptions.buildOptions();
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(activity);
        builder.items(items)
                .itemsCallbackSingleChoice(RemoveAdsOptions.findRemoveAdsIndex(items), new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
                        items.get(which).onSelect();
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .neutralText(R.string.cancel)
                .content(R.string.remove_ad_title);
        UiHelper.showFullscreenDialog(builder.build());
    }

    /**
     * Opens the chat page, whose URL comes from remote config, in the internal browser. A null
     * context does nothing.
     */
    public void openChat(Context context) {
        if (context == null) {
            return;
        }
        Intent i = new Intent(context, InternalBrowserActivity.class);
        i.putExtra("weburl", RemoteConfig.getInstance().getChur());
        i.putExtra("SHOULD_ANIMATE", true);
        i.putExtra("ESHAB", true);
        i.putExtra("EHES", true);
        context.startActivity(i);
    }

    public static class ChatItemHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        public View view;
        ImageView icon;
        TextView text;

        public ChatItemHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(v, adapter);
            view = v;
            icon = v.findViewById(R.id.left_drawer_item_icon);
            text = v.findViewById(R.id.left_drawer_item_textview);
        }
    }

    /**
     * Titles are read once, when the enum is first loaded.
     */
    public enum NavigationItem {
        add_account_logged_out(AppUtils.getString2(R.string.add_account), R.drawable.plus),
        report_bug(AppUtils.getString2(R.string.report_bug), R.drawable.bug),
        share_joey(AppUtils.getString2(R.string.share_joey), R.drawable.group_outline),
        settings(AppUtils.getString2(R.string.settings), R.drawable.settings_outline),
        donate(AppUtils.getString2(R.string.donate_left_drawer_entry), R.drawable.emoticon_happy),
        remove_ad(AppUtils.getString2(R.string.remove_ads), R.drawable.adchoices),
        chat(AppUtils.getString2(R.string.chat), R.drawable.chat_outline);

        private final String title;
        private final int iconRes;

        NavigationItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
