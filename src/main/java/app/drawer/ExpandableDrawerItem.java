/*
 * Binds an expandable section header in the left drawer for one DrawerItemType, each with a label
 * and an optional icon. The label passes through MenuReplacer.translate, and the icon is tinted
 * with the theme's tint colour. For the profile type, that icon is replaced by the logged-in
 * account's avatar once it loads. A click on the arrow toggles expansion, and the holder then
 * animates the arrow using the parent item it was handed during bind. A click on the row opens
 * Messages or UserProfileActivity for mail and profile, and otherwise goes to the holder itself.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import theme.ThemeCache;

import java.util.List;

import o.o.joey.Activities.Messages;
import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

import app.accounts.AccountManager2;
import app.prefs.MenuReplacer;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.CrashLog;
import app.util5.PostUtils;
import app.util5.ResourceUtils;
import app.util5.ViewAnimations;

public class ExpandableDrawerItem extends eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem<ExpandableDrawerItem.ExpandableViewHolder, eu.davidea.flexibleadapter.items.AbstractSectionableItem> {
    /**
     * Labels are resolved through AppUtils.getString2 when the enum is first loaded, so they are
     * fixed strings from then on. A null iconRes means the row has no icon and no text indent.
     */
    public enum DrawerItemType {
        profile(AppUtils.getString2(R.string.drawer_profile), R.drawable.account_circle_outline),
        mail(AppUtils.getString2(R.string.messages_title), R.drawable.email_outline),
        go_to(AppUtils.getString2(R.string.drawer_goto), R.drawable.go),
        following_users(AppUtils.getString2(R.string.profiles), null),
        original_content(AppUtils.getString2(R.string.drawer_oc), null),
        multireddits(AppUtils.getString2(R.string.drawer_multireddits), null),
        favorites(AppUtils.getString2(R.string.drawer_favs), null);

        private String label;
        private Integer iconRes;

        private DrawerItemType(String label, Integer iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        public Integer getIconRes() {
            return this.iconRes;
        }

        public String getLabel() {
            return label;
        }
    }

    private DrawerItemType itemType;

    /**
     * expand sets the initial open state. setSelectable(false) keeps the header from being marked
     * selected by taps.
     */
    public ExpandableDrawerItem(DrawerItemType itemType, boolean expand) {
        this.itemType = itemType;
        setExpanded(expand);
        setSelectable(false);
    }


    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, ExpandableViewHolder holder, int position, List<Object> payloads) {
        // An item with a null type binds nothing, so a recycled holder keeps whatever it last
        // showed.
        if (itemType == null) {
            return;
        }
        final Context context = holder.itemView.getContext();
        Integer icon = itemType.getIconRes();
        // the tag holds the avatar url the icon is waiting for
        holder.iconView.setTag(-425, null);
        // Label indent: 0 without an icon, otherwise the drawer_icon_text_gap dimension, so the
        // text starts after the icon.
        int paddingStart = 0;
        if (icon != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(icon);
            int color = ThemeCache.getThemeForView(holder.iconView).getTintColor();
            holder.iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            paddingStart = (int) ResourceUtils.getDimension(holder.itemView.getContext(), R.dimen.drawer_icon_text_gap);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        if (itemType == DrawerItemType.profile) {
            // The avatar loads asynchronously. Until it arrives, the tinted profile icon set above
            // stays visible, and on failure or cancel it stays.
            String url = PostUtils.getAvatarUrl(AccountManager2.getInstance().getLoggedInAccount());
            if (!StringUtils.isBlank(url)) {
                final ImageView iv = holder.iconView;
                // The tag is cleared at the top of every bind and set to this url only here, so a
                // holder rebound to another type or avatar no longer matches.
                iv.setTag(-425, url);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(final String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(final String s, View view, final Bitmap bitmap) {
                        // Posted back to the view's thread. The url check drops a bitmap that
                        // arrives after the holder was rebound, so a recycled row does not show a
                        // stale avatar. The colour filter is removed first, because the tint would
                        // otherwise recolour the photo.
                        iv.post(new Runnable() {
                            @Override
                            public void run() {
                                if(iv.getTag(-425) != null && StringUtils.equals(iv.getTag(-425).toString(),s)){
                                    iv.setColorFilter(null);
                                    if (s != null) {
                                        CrashLog.logKeyValue("IU " + ExpandableDrawerItem.class.getSimpleName(), s);
                                    }
                                    iv.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            }
        }
        // Only the start padding changes; the other sides keep the values they already had.
        holder.labelView.setPadding(paddingStart, holder.labelView.getPaddingTop(), holder.labelView.getPaddingRight(), holder.labelView.getPaddingBottom());
        holder.labelView.setText(MenuReplacer.translate(itemType.getLabel()));
        // toggleExpansion() needs this item to choose the arrow animation.
        holder.setParentItem(this);
        if (isExpanded()) {
            holder.arrowView.setScaleY(-1);
        } else {
            holder.arrowView.setScaleY(1);
        }
        // The arrow has its own listener, so it toggles expansion even on mail and profile rows,
        // where a row click opens a screen instead.
        holder.arrowView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                holder.toggleExpansion();
            }
        });
        ClickListener clickListener = null;
        // Only mail and profile open a screen. For every other type, holder.getContentView() gets the holder
        // itself as its click listener.
        switch (itemType) {

            case go_to:
                break;
            case following_users:
                break;
            case original_content:
                break;
            case multireddits:
                break;
            case favorites:
                break;
            case mail:
                clickListener = new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Intent i = new Intent(context, Messages.class);
                        context.startActivity(i);
                    }
                };
                break;
            case profile:
                // The username extra is read when the click happens, so it names whichever account
                // is active then, not the one active at bind time.
                clickListener = new ClickListener() {
                    @Override
                    public void onClicked(View view) {
                        Intent i = new Intent(context, UserProfileActivity.class);
                        i.putExtra("username", AccountManager2.getInstance().getUsername());
                        context.startActivity(i);
                    }
                };
        }

        // A listener is set in both branches, so a recycled holder that showed mail or profile
        // cannot keep opening that screen for another type.
        if (clickListener != null) {
            holder.getContentView().setOnClickListener(clickListener);
        } else {
            holder.getContentView().setOnClickListener(holder);
        }


    }

    public ExpandableViewHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        // true is passed as expandOnClick, the flag the holder's own click handling uses for rows
        // that open no screen.
        return new ExpandableViewHolder(v, adapter, true);
    }

    @Override
    public boolean equals(Object o1) {
        return this == o1;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_expandible_item;
    }


    public static class ExpandableViewHolder extends eu.davidea.viewholders.ExpandableViewHolder {

        public ImageView arrowView;
        public ImageView iconView;
        public TextView labelView;

        /**
         * Set from bindViewHolder; it stays null until the first bind.
         */
        private ExpandableDrawerItem parentItem;


        public ExpandableViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean expandOnClick) {

            super(view, adapter, expandOnClick);
            findViews(view);
        }

        private void findViews(View convertView) {
            arrowView = (ImageView) convertView.findViewById(R.id.left_drawer_expandible_item_arrow);
            iconView = (ImageView) convertView.findViewById(R.id.left_drawer_expandible_item_icon);
            labelView = (TextView) convertView.findViewById(R.id.left_drawer_expandible_item_label);
        }

        /**
         * isExpanded is read after super.toggleExpansion(). This is why the true/false passed is the reverse of
         * DrawerTopItem's header click, which reads it before calling toggleExpansion().
         */
        @Override
        public void toggleExpansion() {
            super.toggleExpansion();
            // No animation until bindViewHolder has set the parent item.
            if (this.parentItem != null) {
                if (this.parentItem.isExpanded()) {
                    ViewAnimations.createScaleAnimator(false, arrowView).start();
                } else {
                    ViewAnimations.createScaleAnimator(true, arrowView).start();
                }
            }
        }


        /**
         * Each bind overwrites this, so after recycling, the arrow animation follows the newest
         * item bound to this holder.
         */
        public void setParentItem(ExpandableDrawerItem parentItem) {
            this.parentItem = parentItem;
        }

    }
}
