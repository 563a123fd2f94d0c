/*
 * Renders one entry of a sectioned FlexibleAdapter drawer list under an expandable header: a
 * subreddit, favorite, "/m/" path, user or OriginalContentType entry. bindViewHolder sets the
 * title and a click listener. Depending on the item type, the listener posts an EventBus event or
 * opens a user profile. When the drawer-icon preference is on, bindViewHolder also paints an icon
 * background color and shows either a remote icon or a tinted placeholder drawable. The
 * placeholder depends only on the path and is memoized in a static cache shared by all items; for
 * favorite and subreddit types without a Subreddit model, color and icon data come from
 * SubredditInfoCache by path.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.accounts.FeatureFlags;
import app.cache2.SubredditInfo;
import app.cache2.SubredditInfoCache;
import app.holder.ClearEvent;
import app.holder.ItemHolder;
import app.holder.LabelHolder;
import app.holder.TitleHolder;
import app.imageloading.ImageLoader;
import app.imageloading.ImageViewTracker;
import submissions.ThumbnailLayout;
import app.prefs.StatePrefs;
import app.settings.AppSettings;
import app.sidebar2.SubredditTextFormatter;
import net.dean.jraw.paginators.OriginalContentType;
import app.ui3.ClickListener;
import app.util5.ColorCache;
import app.util5.ColorUtils;
import app.util5.DisplayUtils;
import app.util5.PostUtils;
import app.util5.ResourceUtils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;

import net.dean.jraw.models.Subreddit;

import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.R;

import theme.ThemeCache;

public class SubredditSubItem extends eu.davidea.flexibleadapter.items.AbstractSectionableItem<SubredditSubItem.ViewHolder, eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem> {

    /**
     * Static, so shared by every item; holds at most 1000 path-to-drawable entries, evicting by
     * size, and computes misses with resolveIcon.
     */
    private static LoadingCache<String, Integer> iconCache = CacheBuilder
            .newBuilder()
            .maximumSize(1000L)
            .build(new CacheLoader<String, Integer>() {
                @Override
                public Integer load(String key) throws Exception {
                    return resolveIcon(key);
                }

            });
    /**
     * Pixel padding for non-generic placeholder icons, converted once from 3 dp when the class
     * loads.
     */
    private static int iconPadding = DisplayUtils.dpToPx(3);
    /**
     * Selects the click action in bindViewHolder and, for subreddit, the view type.
     */
    SubItemType type;
    String path;
    /**
     * A Subreddit, an OriginalContentType or another object; bindViewHolder and the click listener
     * branch on its runtime type.
     */
    Object model;


    public SubredditSubItem(eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem subscriptionHeaderItem, SubItemType type, String path, Object model) {
        super(subscriptionHeaderItem);
        this.type = type;
        this.path = path;
        this.model = model;
    }

    /**
     * Any exception from the cache, such as one for a null key or a wrapped loader failure, falls
     * back to computing the icon directly. A null path then resolves to R.drawable.subreddit_r,
     * since none of the comparisons match null.
     */
    private static int getCachedIcon(String path) {
        try {
            return iconCache.get(path);
        } catch (Exception ignore) {
        }
        return resolveIcon(path);
    }

    /**
     * The checks are case-insensitive and ordered, so the first hit wins: the fixed names, then a
     * "/m/" prefix, then any dot in the path, else the generic drawable. For example "POPULAR"
     * gives trending_up, and "example.com" gives weblink. "/m/a.b" gives galnonia_icon because the
     * prefix test comes before the dot test.
     */
    public static int resolveIcon(String path) {
        int placeholderIcon = 0;
        if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(path, "frontpage")) {
            placeholderIcon = R.drawable.home;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(path, "popular")) {
            placeholderIcon = R.drawable.trending_up;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(path, "all")) {
            placeholderIcon = R.drawable.infinity;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(path, "RPAN Livestream")) {
            placeholderIcon = R.drawable.live_tv;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(path, "random")) {
            placeholderIcon = R.drawable.shuffle;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(path, "randnsfw")) {
            placeholderIcon = R.drawable.shuffle;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(path, "friends")) {
            placeholderIcon = R.drawable.account_multiple_outline;
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(path, "mod")) {
            placeholderIcon = R.drawable.shield_outline;
        } else if (org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(path, "/m/")) {
            placeholderIcon = R.drawable.galnonia_icon;
        } else if (org.apache.commons.lang3.StringUtils.contains(path, ".")) {
            placeholderIcon = R.drawable.weblink;
        } else {
            placeholderIcon = R.drawable.subreddit_r;
        }
        return placeholderIcon;
    }

    /**
     * Priority is a FeatureFlags special path, then a "/m/" prefix, then the supplied key color;
     * for the first two the color argument is ignored. A blank color, or any Throwable from
     * ColorCache, leaves the theme's subject background.
     */
    private int pickBackgroundColor(String color, View v, String path) {
        int resultBg = ThemeCache.getThemeForView(v).getSubjectBackground();
        if (FeatureFlags.isSpecialSub(path)) {
            return ThemeCache.getThemeForView(v).getAccentColor();
        } else if (org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(path, "/m/")) {
            return ThemeCache.getThemeForView(v).getHighlightColor();
        } else {
            if (!org.apache.commons.lang3.StringUtils.isBlank(color)) {
                try {
                    resultBg = ColorCache.getInstance().getColor(color);
                } catch (Throwable ignore) {
                }
            }
        }
        return resultBg;
    }

    /**
     * Each replace removes every occurrence of its marker, not only the leading one. The prefix is
     * stripped before the invisible space, so a path starting with the prefix followed by the
     * invisible space loses both.
     */
    private void postOpenEvent() {
        String name = path;
        String prefix = SubredditTextFormatter.visitSubPrefix;
        if (org.apache.commons.lang3.StringUtils.startsWith(name, prefix)) {
            name = name.replace(prefix, "");
        }
        String invisible = SubredditTextFormatter.invisibleSpace;
        if (org.apache.commons.lang3.StringUtils.startsWith(name, invisible)) {
            name = name.replace(invisible, "");
        }

        // Subscribers receive the cleaned name; a ClearEvent follows only when
        // AppSettings.clearSubFinder is set.
        org.greenrobot.eventbus.EventBus.getDefault().post(new TitleHolder(name));
        if (AppSettings.clearSubFinder)
            org.greenrobot.eventbus.EventBus.getDefault().post(new ClearEvent());
    }

    /**
     * Views are recycled, so padding and a drawable left by an earlier bind are cleared before a
     * new icon is chosen; the padding check skips a redundant setPadding call.
     */
    private void resetIcon(ImageView iconView) {
        iconView.setVisibility(View.VISIBLE);
        if (iconView.getPaddingLeft() != 0) {
            iconView.setPadding(0, 0, 0, 0);
        }
        iconView.setImageDrawable(null);
    }

    /**
     * Returns false only for the three generic placeholders; every other id, including 0, counts
     * as custom and so gets padding in loadIcon.
     */
    public static boolean isCustomIcon(int icon) {
        switch (icon) {
            case R.drawable.galnonia_icon:
            case R.drawable.subreddit_r:
            case R.drawable.weblink:
                return false;
        }
        return true;
    }

    /**
     * A non-blank URL goes to ImageViewTracker at high priority and the placeholder is not used;
     * otherwise the placeholder is tinted against the background and drawn locally. Callers run
     * resetIcon first, so the URL branch keeps zero padding.
     */
    private void loadIcon(ViewHolder holder, String iconUrl, int backgrounColor, int placeHolderIcon) {
        Context context = holder.itemView.getContext();
        ImageView iconView = holder.iconView;
        if (!org.apache.commons.lang3.StringUtils.isBlank(iconUrl)) {
            ImageViewTracker.getInstance().displayImage(holder.iconView,
                    iconUrl, ImageLoader.LoadPriority.highpriority, null, false);
        } else {
            // The tint starts as white and is switched to black when ColorUtils.isVeryDark reports
            // the background as very dark.
            int iconColor = Color.WHITE;
            if (ColorUtils.isVeryDark(backgrounColor)) {
                iconColor = Color.BLACK;
            }
            Drawable tintedIcon = ResourceUtils.tintDrawable(ResourceUtils.getDrawable(context, placeHolderIcon), iconColor);
            // Placeholder icons other than the generic ones get extra padding
            if (isCustomIcon(placeHolderIcon)) {
                if (iconView.getPaddingLeft() != iconPadding) {
                    iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                }
            }
            iconView.setImageDrawable(tintedIcon);
        }

    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.subscription_sub_item_layout;
    }

    /**
     * Subreddit-type items report a fixed view type instead of the inherited one; RecyclerView
     * uses view types to decide which recycled views a row may reuse.
     */
    @Override
    public int getItemViewType() {
        if (type == SubItemType.subreddit) return -10;
        return super.getItemViewType();
    }

    @Override
    public void bindViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, final SubredditSubItem.ViewHolder holder, int position, List<Object> payload) {
        View.OnClickListener onClickListener = null;
        int iconBackgroundColor;

        ImageView imageView = holder.iconView;
        // Cancelling first stops a still-running load for the row this view showed before from
        // landing on the new row.
        ImageViewTracker.getInstance().cancelLoad(imageView);

        Context context = holder.itemView.getContext();

        // The icon stays hidden unless a branch below calls resetIcon. That happens only with the
        // drawer-icon preference on, and only for a Subreddit model or the favorite and subreddit
        // types.
        imageView.setVisibility(View.GONE);
        holder.iconView.setTag(null);
        onClickListener = new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The listener reads type, model and path at click time; an oc item whose model is
                // not an OriginalContentType does nothing.
                switch (type) {
                    case favorite:
                        postOpenEvent();
                        break;
                    case oc:
                        if (model instanceof OriginalContentType) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ItemHolder((OriginalContentType) model));
                        }
                        break;
                    case galnonia:
                        org.greenrobot.eventbus.EventBus.getDefault().post(new LabelHolder(path));
                        break;
                    case subreddit:
                        postOpenEvent();
                        break;
                    case user:
                        // Removes every case-insensitive "u/" from the path, so "U/Foo" becomes
                        // "Foo" before being passed as the username extra.
                        String username = org.apache.commons.lang3.StringUtils.replaceIgnoreCase(getPath(), "u/", "");
                        Intent profileIntent = new Intent(context, UserProfileActivity.class);
                        profileIntent.putExtra("username", username);
                        profileIntent.putExtra("extra_where", "overview");
                        context.startActivity(profileIntent);
                        break;
                }
            }
        };
        holder.itemView.setOnClickListener(onClickListener);
        // Default title from the path; a Subreddit model overwrites it with a header built from
        // its data.
        holder.titleView.setText(SubredditTextFormatter.highlightPrefix(path));
        if (model instanceof Subreddit) {
            Subreddit subreddit = (Subreddit) model;
            holder.titleView.setText(SubredditTextFormatter.buildHeader(subreddit));

            if (StatePrefs.getInstance().isLeftDrawerSubIcon()) {
                resetIcon(imageView);

                String iconUrl = null;
                // NSFW icons are withheld unless the tablet small layout is active;
                // BooleanUtils.isTrue treats a null flag as not NSFW. A null URL makes loadIcon
                // draw the placeholder.
                if (ThumbnailLayout.isTabletSmallLayout() ||
                        !org.apache.commons.lang3.BooleanUtils.isTrue(subreddit.isNsfw())) {
                    iconUrl = ColorCache.getInstance().getText(PostUtils.getIconUrl(subreddit));
                }

                String color = subreddit.getKeyColor();

                // The background is set before loadIcon because the placeholder tint is derived
                // from it.
                iconBackgroundColor = pickBackgroundColor(color, imageView, path);
                imageView.setBackgroundColor(iconBackgroundColor);

                int placeHolderIcon = getCachedIcon(path);

                loadIcon(holder, iconUrl, iconBackgroundColor, placeHolderIcon);
            }
        } else {
            // Without a Subreddit model, only favorite and subreddit types get an icon; other
            // types keep it hidden.
            switch (type) {
                case favorite: {
                    if (StatePrefs.getInstance().isLeftDrawerSubIcon()) {
                        resetIcon(imageView);
                        // The cache may hold nothing for this path; color and URL then stay null,
                        // which gives the theme background and the placeholder icon.
                        SubredditInfo cachedSubredditInfo = SubredditInfoCache.getInstance().getCachedInfo(path);

                        String color = null;
                        if (cachedSubredditInfo != null) {
                            color = cachedSubredditInfo.getKeyColor();
                        }
                        String iconUrl = null;
                        if (cachedSubredditInfo != null && (!org.apache.commons.lang3.BooleanUtils.isTrue(cachedSubredditInfo.getNsfw()) ||
                                ThumbnailLayout.isTabletSmallLayout())) {
                            iconUrl = ColorCache.getInstance().getText(cachedSubredditInfo.getIconUrl());
                        }

                        iconBackgroundColor = pickBackgroundColor(color, imageView, path);
                        imageView.setBackgroundColor(iconBackgroundColor);

                        int placeHolderIcon = getCachedIcon(path);
                        loadIcon(holder, iconUrl, iconBackgroundColor, placeHolderIcon);
                    }
                    break;
                }
                case subreddit: {
                    if (StatePrefs.getInstance().isLeftDrawerSubIcon()) {
                        resetIcon(imageView);

                        // Same lookup and fallbacks as the favorite branch.
                        SubredditInfo cachedSubredditInfo = SubredditInfoCache.getInstance().getCachedInfo(path);

                        String color = null;
                        if (cachedSubredditInfo != null) {
                            color = cachedSubredditInfo.getKeyColor();
                        }

                        String iconUrl = null;
                        if (cachedSubredditInfo != null &&     (!org.apache.commons.lang3.BooleanUtils.isTrue(cachedSubredditInfo.getNsfw()) ||
                                ThumbnailLayout.isTabletSmallLayout())) {
                            iconUrl = ColorCache.getInstance().getText(cachedSubredditInfo.getIconUrl());
                        }

                        iconBackgroundColor = pickBackgroundColor(color, imageView, path);
                        imageView.setBackgroundColor(iconBackgroundColor);

                        int placeHolderIcon = getCachedIcon(path);
                        loadIcon(holder, iconUrl, iconBackgroundColor, placeHolderIcon);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public ViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Each constant has its own case in the click listener of bindViewHolder.
     */
    public enum SubItemType {
        oc,
        galnonia,
        subreddit,
        favorite,
        user
    }

    public static class ViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public ViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter);
            // Views are looked up once here, so each bind reuses the stored references.
            findViews(view);
        }

        private void findViews(View view) {
            titleView = (TextView) view.findViewById(R.id.subscription_sub_item_textView);
            iconView = (ImageView) view.findViewById(R.id.subscription_sub_item_icon);
        }
    }
}
