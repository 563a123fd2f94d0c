/*
 * Binds the header at the top of the navigation drawer. It shows the current username, a gradient
 * built from the theme's primary colour and an optional remote image, plus an arrow that expands
 * or collapses the AccountItem rows beneath it. A header click picks the arrow animation from the
 * expansion state before the toggle, then asks the view holder to toggle. bindViewHolder sets the
 * arrow's resting flip from the same state. Whether a support container is shown is decided by
 * isGiveFoodHidden.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import theme.ThemeCache;

import java.util.List;

import o.o.joey.CustomViews.halu;
import o.o.joey.R;
import o.o.joey.SettingActivities.SupportDevelopement;
import app.joey.Tutorial.TutorialMaster;

import app.accounts.AccountManager2;
import app.ui3.ClickListener;
import app.util5.ColorUtils;
import app.util5.RemoteConfig;
import app.util5.ViewAnimations;
import org.apache.commons.lang3.StringUtils;

public class DrawerTopItem extends eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem<DrawerTopItem.DrawerTopViewHolder, AccountItem> {

    private boolean markedExpanded;

    public static class DrawerTopViewHolder extends eu.davidea.viewholders.ExpandableViewHolder {

        public halu dropDownArrow;
        public ImageView avatarView;
        public TextView usernameView;
        public View giveFoodContainer;
        public View headerView;

        public DrawerTopViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean expandOnClick) {
            super(view, adapter, expandOnClick);
            findViews(view);
        }

        private void findViews(View convertView) {
            giveFoodContainer = convertView.findViewById(R.id.give_food_container);
            headerView = convertView.findViewById(R.id.drawer_top);
            avatarView = (ImageView) convertView.findViewById(R.id.drawer_image);
            usernameView = (TextView) convertView.findViewById(R.id.currentusername);
            dropDownArrow = (halu) convertView.findViewById(R.id.drawer_top_drop_down_arrow);
        }

        @Override
        public void toggleExpansion() {
            super.toggleExpansion();
        }
    }

    private boolean isGiveFoodHidden(Context context) {
        return true;
    }

    public DrawerTopItem() {
        // Collapsed at creation, so the account rows start hidden and the arrow starts unflipped.
        setExpanded(false);
    }

    /**
     * Runs on every bind, and a null holder is ignored. The username first gets a glow in the
     * theme's primary colour, which the remote-image branch below replaces with black.
     */
    private void bindTopView(DrawerTopViewHolder holder) {
        if (holder == null) {
            return;
        }
        holder.usernameView.setText(AccountManager2.getInstance().getUsername());

        holder.usernameView.setShadowLayer(10.f, 0f, 0f, ThemeCache.getThemeForView(holder.usernameView).getPrimaryColor());

        int bg = ThemeCache.getThemeForView(holder.itemView).getPrimaryColor();

        // The gradient runs from bottom to top, from a lightened primary colour to
        // ensureReadable's version of it. A corner radius of 0 keeps the header square.
        int start = ColorUtils.lighten(bg);
        int end = ColorUtils.ensureReadable(bg);

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{start, end});
        gd.setCornerRadius(0f);
        holder.headerView.setBackground(gd);


        // When StringUtils.isBlank(url) is false, the url goes to the avatar view. Text and arrow switch to
        // white with black shadow and halo, so they stay readable over the image.
        String url = RemoteConfig.getInstance().getDrawerImageUrl();
        if (!StringUtils.isBlank(url)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, holder.avatarView);
            holder.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.usernameView.setTextColor(Color.WHITE);
            holder.usernameView.setShadowLayer(10.f, 0f, 0f, Color.BLACK);
            holder.dropDownArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            holder.dropDownArrow.setHaloColor(Color.BLACK);
        }
        holder.headerView.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                // isExpanded is read before holder.toggleExpansion() is called.
                if (DrawerTopItem.this.isExpanded()) {
                    ViewAnimations.createScaleAnimator(true, holder.dropDownArrow).start();
                } else {
                    ViewAnimations.createScaleAnimator(false, holder.dropDownArrow).start();
                }
                // Toggling through the holder lets the adapter expand or collapse this header's
                // AccountItem sub-items.
                holder.toggleExpansion();
            }
        });
    }

    public boolean equals(Object o1) {
        return this == o1;
    }

    public int getLayoutRes() {
        return R.layout.drawer_top_ama;
    }


    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, DrawerTopViewHolder holder, int position, List<Object> payloads) {
        bindTopView(holder);

        // Scale -1 flips the arrow vertically for the expanded state, and 1 restores it. Both
        // cases are set because holders are recycled between binds.
        if (isExpanded()) {
            holder.dropDownArrow.setScaleY(-1);
        } else {
            holder.dropDownArrow.setScaleY(1);
        }

        if (isGiveFoodHidden(holder.itemView.getContext())) {
            holder.giveFoodContainer.setVisibility(View.GONE);
        } else {
            holder.giveFoodContainer.setVisibility(View.VISIBLE);


            holder.giveFoodContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the current pass on the view's thread. The same key
                    // is marked shown when the container is clicked.
                    TutorialMaster.pulseView(holder.giveFoodContainer, "GIVE_FOOD_LEFT_DRAWER", 0.9f, 1f, 4);
                }
            });


            holder.giveFoodContainer.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    TutorialMaster.getPrefs().markShown("GIVE_FOOD_LEFT_DRAWER");
                    Intent i = new Intent(v.getContext(), SupportDevelopement.class);
                    v.getContext().startActivity(i);
                }
            });
        }
    }

    public DrawerTopViewHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        // true is passed as expandOnClick for this holder.
        return new DrawerTopViewHolder(v, adapter, true);
    }

    public void markExpanded() {
        markedExpanded = true;
    }
}
