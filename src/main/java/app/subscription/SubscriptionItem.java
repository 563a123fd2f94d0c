/*
 * A FlexibleAdapter section item for one row of the subscription drawer. It can be a subreddit,
 * favorite, original-content entry, galnonia label or user. bindViewHolder sets the title, routes
 * clicks by kind (mostly as EventBus posts), and for subreddit rows picks a background color
 * through backgroundColorFor and an icon through loadIcon. loadIcon uses a remote URL when one is
 * known, or else a tinted local drawable picked by iconFor. iconFor results are memoized in the
 * static iconCache, which all items share.
 */
package app.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import net.dean.jraw.paginators.OriginalContentType;
import app.util5.ColorUtils;
import app.util5.DisplayUtils;
import app.util5.ColorCache;
import app.core.MediaUtils;
import app.util5.ResourceUtils;
import app.display.PostFlags;
import app.holder.LabelHolder;
import app.holder.ItemHolder;
import app.holder.TitleHolder;
import app.holder.ClearEvent;
import app.imageloading.ImageLoader;
import app.imageloading.ImageViewTracker;
import app.ui3.ClickListener;
import app.prefs.StatePrefs;
import app.settings.AppSettings;
import app.cache2.SubredditInfo;
import app.cache2.SubredditInfoCache;
import theme.ThemeCache;
import app.sidebar2.SubredditTextFormatter;

import java.util.List;

import net.dean.jraw.models.Subreddit;

import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.R;

public class SubscriptionItem extends eu.davidea.flexibleadapter.items.AbstractSectionableItem<SubscriptionItem.ViewHolder, eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem> {
    public String getName() {
        return name;
    }

    /**
     * Picks the click action in bindViewHolder; subreddit and favorite act the same on click.
     */
    public enum ItemKind {
        oc,
        galnonia,
        subreddit,
        favorite, user
    }

    ItemKind kind;
    String name;
    /**
     * Only checked by instanceof: Subreddit data changes the title and icon source,
     * OriginalContentType data is posted on click, and any other value is ignored.
     */
    Object data;

    /**
     * The header item passed to super is the section this row sits under.
     */
    public SubscriptionItem(eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem parentAdapter, ItemKind kind, String name, Object data) {
        super(parentAdapter);
        this.kind = kind;
        this.name = name;
        this.data = data;
    }

    /**
     * Keyed by the exact name string, so "All" and "all" take separate entries that hold the same
     * drawable. At most 1000 names are kept.
     */
    private static LoadingCache<String, Integer> iconCache = CacheBuilder.newBuilder().maximumSize(1000L).build(new CacheLoader<String, Integer>() {
        @Override
        public Integer load(String s) throws Exception {
            return iconFor(s);
        }
    });

    private static int cachedIconRes(String name) {
        // Falls back to computing directly if the cache throws. For example, a null name is
        // rejected as a Guava key, and iconFor(null) then matches no rule and returns subreddit_r.
        try {
            return iconCache.get(name);
        } catch (Exception e) {
            return iconFor(name);
        }
    }

    public static int iconFor(String name) {
        // Rules are tried in order and the first match wins: "FrontPage" gives home, "/M/diy"
        // gives galnonia_icon, "example.com" gives weblink, and "pics" falls through to
        // subreddit_r. Because "/m/" is tested first, "/m/a.b" gets galnonia_icon rather than
        // weblink.
        if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, "frontpage")) {
            return R.drawable.home;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, "popular")) {
            return R.drawable.trending_up;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, "all")) {
            return R.drawable.infinity;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, "RPAN Livestream")) {
            return R.drawable.live_tv;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, "random")) {
            return R.drawable.shuffle;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, "randnsfw")) {
            return R.drawable.shuffle;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, "friends")) {
            return R.drawable.account_multiple_outline;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, "mod")) {
            return R.drawable.shield_outline;
        } else if (org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(name, "/m/")) {
            return R.drawable.galnonia_icon;
        } else if (org.apache.commons.lang3.StringUtils.contains(name, ".")) {
            return R.drawable.weblink;
        }
        return R.drawable.subreddit_r;
    }


    /**
     * Starts from the theme default and lets the first matching rule replace it: special names,
     * then "/m/" names, then a ColorCache color for colorKey. If that color lookup throws, the
     * color chosen so far is kept.
     */
    private int backgroundColorFor(String colorKey, View view, String name) {
        // All theme colors are taken from the theme for the given view.
        int color = ThemeCache.getThemeForView(view).getMainTextColor();
        if (app.accounts.FeatureFlags.isSpecialSub(name)) {
            color = ThemeCache.getThemeForView(view).getAccentColor();

        } else if (org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(name, "/m/")) {
            color = ThemeCache.getThemeForView(view).getHighlightColor();
        } else if (!org.apache.commons.lang3.StringUtils.isBlank(colorKey)) {
            try {
                color = ColorCache.getInstance().getColor(colorKey);
            } catch (Throwable t) {
            }
        }
        return color;

    }

    @Override
    public boolean equals(Object v) {
        // Identity equality: two items with the same kind and name are still different, which
        // matches the identity hashCode that Object supplies.
        return this == v;
    }


    // Strips the subreddit and galnonia prefixes before announcing the selection.
    private void postSubredditEvent() {
        // visitSubPrefix is stripped first, so the invisibleSpace test checks the name left after
        // that step. String.replace removes every occurrence, not only the leading one.
        String rectifiedSubredditName = name;
        if (org.apache.commons.lang3.StringUtils.startsWith(rectifiedSubredditName, SubredditTextFormatter.visitSubPrefix)) {
            rectifiedSubredditName = rectifiedSubredditName.replace(SubredditTextFormatter.visitSubPrefix, "");
        }
        if (org.apache.commons.lang3.StringUtils.startsWith(rectifiedSubredditName, SubredditTextFormatter.invisibleSpace)) {
            rectifiedSubredditName = rectifiedSubredditName.replace(SubredditTextFormatter.invisibleSpace, "");
        }
        // Both prefixes are removed before posting, so a name made of visitSubPrefix plus "pics"
        // posts "pics".
        org.greenrobot.eventbus.EventBus.getDefault().post(new TitleHolder(rectifiedSubredditName));
        // The second event is posted only while clearSubFinder is set.
        if (AppSettings.clearSubFinder)
            org.greenrobot.eventbus.EventBus.getDefault().post(new ClearEvent());

    }

    private void resetIcon(ImageView icon) {
        // Undoes state left by a recycled row, because bindViewHolder hides the icon and loadIcon
        // may have set padding on it. Padding is reset only when the left inset is non-zero.
        icon.setVisibility(View.VISIBLE);
        if (icon.getPaddingLeft() != 0)
            icon.setPadding(0, 0, 0, 0);
        icon.setImageDrawable(null);
    }

    /**
     * Three dp in pixels, computed once when the class loads and shared by every item.
     */
    private static int iconPadding = DisplayUtils.dpToPx(3);

    /**
     * False for the three fallback drawables (galnonia, generic subreddit, weblink). Only the
     * other icons get the inset padding in loadIcon.
     */
    public static boolean isRealIcon(int iconRes) {
        return iconRes != R.drawable.galnonia_icon
                && iconRes != R.drawable.subreddit_r
                && iconRes != R.drawable.weblink;
    }

    private void loadIcon(ViewHolder vh, String iconUrl, int viewBackgroundColor, int iconRes) {
        Context context = vh.itemView.getContext();
        ImageView icon = vh.icon;
        // A non-blank URL is loaded into the view with high priority and the local drawable is
        // skipped. Otherwise the drawable for iconRes is tinted black on a light background and
        // white on a dark one.
        if (!org.apache.commons.lang3.StringUtils.isBlank(iconUrl)) {
            ImageViewTracker.getInstance().displayImage(vh.icon, iconUrl, ImageLoader.LoadPriority.highpriority, null, false);
        } else {
            int textColor = ColorUtils.isLight(viewBackgroundColor) ? Color.BLACK : Color.WHITE;
            Drawable drawable = ResourceUtils.getDrawable(context, iconRes);
            drawable = ResourceUtils.tintDrawable(drawable, textColor);
            // Only the left padding is compared, so padding is set once and then left alone on
            // later binds.
            if (isRealIcon(iconRes) && icon.getPaddingLeft() != iconPadding) {
                icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            }
            icon.setImageDrawable(drawable);
        }
    }

    @Override
    public int getItemViewType() {
        // Subreddit rows get their own view type, -10, so RecyclerView keeps their holders apart
        // from the other kinds. Favorites use the default type even though they bind the same way.
        if (kind == ItemKind.subreddit) return -10;
        return super.getItemViewType();
    }

    @Override
    public int getLayoutRes() {
        // Every kind uses the same row layout.
        return R.layout.subscription_sub_item_layout;
    }

    public static class ViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        public TextView title;
        public ImageView icon;

        public ViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter);
            bindViews(view);
        }

        /**
         * Looks up the title and icon views once per holder, and every later bind reuses them.
         */
        private void bindViews(View view) {
            title = view.findViewById(R.id.subscription_sub_item_textView);
            icon = view.findViewById(R.id.subscription_sub_item_icon);
        }


    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, ViewHolder vh, int position, List<Object> payloads) {

        ImageView icon = vh.icon;
        // Cancels any image load still pending for this recycled view, so an old subreddit's icon
        // cannot land on the new row.
        ImageViewTracker.getInstance().cancelLoad(icon);
        final Context context = vh.itemView.getContext();


        // Hidden by default; only the subreddit icon paths below make it visible again, so other
        // kinds, or rows bound with the sidebar-icon setting off, show no icon.
        icon.setVisibility(View.GONE);
        vh.icon.setTag(null);

        // Replaced on every bind, so the switch reads this item's kind and data at click time.
        vh.itemView.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View view) {
                switch (kind) {
                    case subreddit:
                    case favorite:
                        onSelectSubreddit(SubscriptionItem.this);
                        break;
                    case oc:
                        if (data instanceof OriginalContentType) {
                            // An oc item whose data is not OriginalContentType does nothing on
                            // click.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ItemHolder((OriginalContentType) data));
                        }
                        break;
                    case user:
                        // Removes every "u/" case-insensitively, so "U/someone" opens the profile
                        // of "someone".
                        String profileName = org.apache.commons.lang3.StringUtils.replaceIgnoreCase(getName(), "u/", "");
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        intent.putExtra("username", profileName);
                        intent.putExtra("extra_where", "overview");
                        context.startActivity(intent);
                        break;

                    case galnonia:
                        // Posts the raw name, with no prefix stripping.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new LabelHolder(name));
                        break;

                }

            }
        });


        // Default title; a Subreddit data object replaces it just below with a fuller header.
        vh.title.setText(SubredditTextFormatter.highlightPrefix(name));

        // This branch runs for any kind that carries Subreddit data; the else branch only handles
        // subreddit and favorite kinds looked up by name.
        if (data instanceof Subreddit) {
            final Subreddit subredditObject = (Subreddit) data;
            vh.title.setText(SubredditTextFormatter.buildHeader(subredditObject));

            if (StatePrefs.getInstance().isLeftDrawerSubIcon()) {
                resetIcon(icon);
                String imageUrl = null;
                // A URL is resolved only under the safe filter or when isNsfw() is not true.
                // Otherwise imageUrl stays null and the tinted local icon is shown.
                if (PostFlags.isSafeFilter() || !org.apache.commons.lang3.BooleanUtils.isTrue(subredditObject.isNsfw())) {
                    imageUrl = ColorCache.getInstance().getText(MediaUtils.getIconUrl(subredditObject));
                }
                // Uses the subreddit's own key color, which takes effect only when no special-sub
                // or "/m/" rule matches first.
                int color = backgroundColorFor(subredditObject.getKeyColor(), icon, name);
                icon.setBackgroundColor(color);
                loadIcon(vh,imageUrl, color, cachedIconRes(name));
            }

        } else {
            switch (kind) {
                case subreddit:
                case favorite:
                    if (StatePrefs.getInstance().isLeftDrawerSubIcon()) {
                        resetIcon(icon);
                        // With no cached info, colorKey and imageUrl both stay null, so the row
                        // gets a theme or special color and the local drawable from iconFor.
                        SubredditInfo subredditInfo = SubredditInfoCache.getInstance().getCachedInfo(name);
                        String colorKey = null;
                        if (subredditInfo != null) {
                            colorKey = subredditInfo.getKeyColor();
                        }
                        String imageUrl = null;
                        // A null NSFW flag counts as not NSFW, so its icon URL is used.
                        if (subredditInfo != null && (!org.apache.commons.lang3.BooleanUtils.isTrue(subredditInfo.getNsfw()) || PostFlags.isSafeFilter())) {
                            imageUrl = ColorCache.getInstance().getText(subredditInfo.getIconUrl());
                        }
                        int color = backgroundColorFor(colorKey, icon, name);
                        icon.setBackgroundColor(color);
                        loadIcon(vh, imageUrl, color, cachedIconRes(name));
                    }
                    break;
            }
        }
    }

    @Override
    public ViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Shared entry point for subreddit and favorite clicks; it posts the stripped name and maybe a
     * ClearEvent.
     */
    static void onSelectSubreddit(final SubscriptionItem component) {
        component.postSubredditEvent();
    }

}
