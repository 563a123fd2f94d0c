/*
 * Shows a ContentListing of subreddits in a RecyclerView, with one footer row after the items that
 * becomes an end marker, an error row or a loading spinner. The constructor registers the adapter
 * as the listing's listener. Each listing callback then becomes a RecyclerView notification on the
 * main thread, made either directly or by posting to a main-looper Handler. On an error with no
 * items, or on an empty result, the RecyclerView is switched to a StatusAdapter whose retry
 * reloads the listing, and onDataChanged later puts this adapter back. Binding the loading footer
 * is what asks the listing for the next page.
 */
package app.sidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.ApiError;

import theme.ThemeManager;

import net.dean.jraw.models.Subreddit;

import o.o.joey.Activities.SubSideBarActivity;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.R;

import submissions.ThumbnailLayout;

import app.ui3.ClickListener;

import app.comments2.ContentListing;
import app.comments2.EndViewHolder;
import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;
import app.comments2.FeedAdapter;
import app.comments2.InstanceHolder;
import app.comments2.StatusAdapter;

import app.theme.ThemeTinter;

import app.util5.AppUtils;
import app.util5.CompactNumber;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.util5.NumberDefaults;
import app.util5.PostUtils;
import app.util5.StringMatchUtils;

public class SubredditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentListing.ListingListener {

    ContentListing<Subreddit> list;
    /**
     * Kept so the adapter can swap itself out for a StatusAdapter and back, and adjust the padding
     * that goes with each.
     */
    RecyclerView recyclerView;
    /**
     * Used only by onEmpty, to pick the empty-state title.
     */
    private final String pageName;

    public SubredditListAdapter(RecyclerView recyclerView, ContentListing<Subreddit> list, String pageName) {
        this.recyclerView = recyclerView;
        this.list = list;
        this.pageName = pageName;
        // Registering here means listing callbacks can arrive before this adapter is attached;
        // onDataChanged attaches it when data comes.
        list.addListener(this);
    }

    /**
     * The icon is shown only when the subreddit has one and either the tablet-small layout is
     * active or subreddit.isNsfw() is false. Otherwise it is hidden, and the loader is still
     * called, with an empty URL.
     */
    private void bindThumbnail(final TrendingNavViewHolder holder, Subreddit subreddit) {
        final ImageView imageView = holder.icon;
        if (PostUtils.hasIcon(subreddit) && (ThumbnailLayout.isTabletSmallLayout() || org.apache.commons.lang3.BooleanUtils.isFalse(subreddit.isNsfw()))) {
            imageView.setVisibility(View.VISIBLE);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(PostUtils.getIconUrl(subreddit), imageView);
        } else {
            imageView.setVisibility(View.GONE);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("", imageView);
        }
    }

    private void bindText(final TrendingNavViewHolder holder, Subreddit subreddit) {
        final TextView textView = holder.name;
        // The display name is always the first line, so it is what remains if building the other
        // lines fails.
        SpannableStringBuilder spanname = new SpannableStringBuilder(subreddit.getDisplayName());

        // If any step below throws, the catch shows the display name alone instead of losing the
        // whole row.
        try {
            // A null subscriber count is treated as zero before compact formatting, followed by
            // the localized subscribers label.
            String info = CompactNumber.format(NumberDefaults.orZeroLong(subreddit.getSubscriberCount())) + " " + AppUtils.getString2(R.string.sub_subscribers);
            SpannableStringBuilder offline =
                    new SpannableStringBuilder(info);
            // Span to set text color to some RGB value
            ForegroundColorSpan fcs = new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getMainTextColor());
            offline.setSpan(fcs, 0, offline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Set a fixed text size
            offline.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(12)), 0, offline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            final SpannableStringBuilder title = new SpannableStringBuilder(subreddit.getTitle());
            title.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(12)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The result is three lines: the name at the default size, then the subscriber line in
            // the theme's main text color at 12sp, then the title at 12sp.
            spanname.append("\n");
            spanname.append(offline);
            spanname.append("\n");
            spanname.append(title);
            textView.setText(spanname);
        } catch (Exception e) {
            textView.setText(spanname);
        }
    }

    @Override
    public void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
        // Always posted, even from the main thread, so the RecyclerView is touched only on the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With items present, refreshing the last row makes getItemViewType re-evaluate
                // the footer, which becomes the error row while the listing has more and reports
                // an error.
                if (list.size2() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                } else {
                    Runnable onRetry = new Runnable() {
                        @Override
                        public void run() {
                            list.reload(true);
                        }
                    };

                    // Padding is cleared so the status view fills the list; onDataChanged restores
                    // 100dp of bottom padding when this adapter returns.
                    recyclerView.setPadding(0, 0, 0, 0);
                    recyclerView.setAdapter(new StatusAdapter(errorType, onRetry));
                }

            }
        });

    }

    @Override
    public void onCleared() {
        // Notifies at once on the main thread and posts otherwise; the item callbacks below follow
        // the same pattern.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyDataSetChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDataChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If a StatusAdapter replaced this adapter after an error or empty result, new
                // data puts this adapter back with 100dp of bottom padding.
                if (recyclerView.getAdapter() != SubredditListAdapter.this) {
                    recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(100));
                    recyclerView.setAdapter(SubredditListAdapter.this);
                }
                // Only the footer is refreshed here, so it can switch between loading, error and
                // end.
                if (getItemCount() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        });

    }

    @Override
    public void onItemInserted(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemInserted(position);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                }
            });
        }
    }

    @Override
    public void onItemRemoved(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemRemoved(position);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                }
            });
        }
    }

    @Override
    public void onItemMoved(final int from, final int to) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // The loader calls this with the old item count and the number of items appended, so
            // the pair names an inserted range. For example, 25 existing items and 10 new ones
            // give notifyItemRangeInserted(25, 10), covering positions 25 to 34.
            notifyItemRangeInserted(from, to);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(from, to);
                }
            });
        }
    }

    @Override
    public void onItemUpdated(final int position, final InstanceHolder iHolder) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemChanged(position);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void onEmpty() {


        // Unlike the other callbacks, this runs on the caller's thread without posting.
        Runnable onRetry = new Runnable() {
            @Override
            public void run() {
                list.reload(true);
            }
        };

        StatusAdapter statusAdapter = new StatusAdapter(onRetry);
        String nothingshere = AppUtils.getString2(R.string.move_along_nothing_here);
        // Page names containing neither "popular" nor "trending", ignoring case, get a formatted
        // suggestion message built with the page name; the others get the generic nothing-here
        // text.
        statusAdapter.setTitle(!StringMatchUtils.containsAnyIgnoreCase(pageName, "popular", "trending") ? AppUtils.getFormattedString(R.string.no_sub_suggestion, pageName) : nothingshere);
        // shows the status view in the UI
        if (! (recyclerView.getAdapter() instanceof StatusAdapter)) {
            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.setAdapter(statusAdapter);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // the row after the last item: 1 end, 2 error, 3 loading
        if (position == list.size2()) {
            // The end marker wins over an error, so an exhausted listing never shows the error row
            // in the footer.
            if (!list.hasMore()) {
                return 1;
            }

            if (list.hasError()) {
                return 2;
            }
            return 3;

        }
        // Every other position is an item row, which onCreateViewHolder builds in its default
        // branch. With 20 items, positions 0 to 19 return 4 and position 20 is the footer.
        return 4;
    }

    @Override
    public int getItemCount() {
        // A null listing, or one that has loaded and is empty, has no rows and so no footer. An
        // empty listing that has not loaded yet gives 1 row, the footer alone; when it binds as
        // the loading row, it starts the first load.
        if (list == null || (list.isEmpty() && list.isLoaded()))
            return 0;
        return list.size2() + 1;
    }

    /**
     * Binding the loading row requests the next page, so reaching the bottom loads more. The click
     * handlers look up the item by the holder's current adapter position.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TrendingNavViewHolder) {
            final TrendingNavViewHolder viewHolder = ((TrendingNavViewHolder) holder);
            bindText(viewHolder, list.getItem(position));
            bindThumbnail(viewHolder, list.getItem(position));
            viewHolder.container.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(final View v) {
                    int pos = viewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    Context context = viewHolder.container.getContext();
                    // The container opens the subreddit screen and the info view opens the sidebar
                    // screen, both with the display name under the "subreddit" extra.
                    Intent intent = new Intent(context, SubredditActivity.class);
                    intent.putExtra("subreddit", list.getItem(pos).getDisplayName());
                    context.startActivity(intent);
                }
            });
            viewHolder.info.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(final View v) {
                    int pos = viewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    Context context = viewHolder.info.getContext();
                    Intent intent = new Intent(context, SubSideBarActivity.class);
                    intent.putExtra("subreddit", list.getItem(pos).getDisplayName());
                    context.startActivity(intent);
                }
            });


        } else if (holder instanceof ErrorViewHolder) {

            ErrorStateBinder.bindError((ErrorViewHolder) holder, list);

        } else if (holder instanceof FeedAdapter.LoadingViewHolder) {
            if (list != null) {
                // Passes false, unlike the true used by the retry actions.
                list.reload(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The cases match the codes from getItemViewType; 4, and any other value, falls to the
        // default item layout.
        switch (viewType) {
            case 2:
                // Create a new view.
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.error_itemview, parent, false);
                viewHolder = new ErrorViewHolder(v1);
                break;
            case 3:
                // Create a new view.
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_spinner, parent, false);
                ProgressBar progressBarHeader = (ProgressBar) v2.findViewById(R.id.progressBar);
                // The spinner is tinted to the current theme before the holder is created.
                ThemeTinter.tintProgressBar(progressBarHeader);
                viewHolder = new FeedAdapter.LoadingViewHolder(v2) {};
                break;
            case 1:
                // Create a new view.
                View v3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.theend, parent, false);
                viewHolder = new EndViewHolder(v3) {};
                break;
            default:
                // Create a new view.
                View v4 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.trend_right_nav_item, parent, false);
                viewHolder = new TrendingNavViewHolder(v4);



        }

        // Return a new holder instance
        return viewHolder;
    }


    /**
     * Looks up the row's views once so each bind reuses them; info and container are separate
     * click targets.
     */
    private class TrendingNavViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final View info;
        public final View container;


        public TrendingNavViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon_image);
            name = (TextView) v.findViewById(R.id.trend_right_nav_item_name);
            info = v.findViewById(R.id.trend_right_nav_item_info);
            container = v.findViewById(R.id.trend_right_nav_item_container);

        }
    }
}
