/*
 * Shows a LoadableList of subreddits in a RecyclerView: one row per subreddit, plus a single
 * footer row that shows an end marker, an error or a loading spinner. The adapter registers itself
 * as the list's DataListener and turns each list callback into a RecyclerView notification on the
 * main thread. When the list fails with no items, or loads empty, the adapter swaps the
 * RecyclerView over to an ErrorAdapter; onCleared swaps this adapter back. Binding the spinner row
 * asks the list to load more, so scrolling to the end drives paging.
 */
package app.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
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

import net.dean.jraw.models.Subreddit;

import o.o.joey.Activities.SubSideBarActivity;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.R;

import app.actions.MediaCache;
import app.core.AppContext;
import app.core.CompactNumberFormat;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.core.MediaUtils;
import app.core.NullSafeNumbers;
import org.apache.commons.lang3.StringUtils;
import api.ApiError;
import app.comments2.EndViewHolder;
import app.feed.ErrorAdapter;
import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;
import app.comments2.InstanceHolder;
import app.feed.LoadableList;
import app.feed.SubmissionAdapter;
import app.display.PostFlags;
import styling.ViewStyler;
import theme.ThemeManager;
import app.ui3.ClickListener;
import org.apache.commons.lang3.BooleanUtils;

public class SubredditAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LoadableList.DataListener {

    /**
     * Holds the views of one subreddit row: the icon, the combined name and stats text, an info
     * view that opens the sidebar, and the clickable container.
     */
    private class SubredditViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final View info;
        public final View container;

        public SubredditViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.icon_image);
            this.name = itemView.findViewById(R.id.trend_right_nav_item_name);
            this.info = itemView.findViewById(R.id.trend_right_nav_item_info);
            this.container = itemView.findViewById(R.id.trend_right_nav_item_container);
        }
    }

    /**
     * The RecyclerView this adapter belongs to. It is kept so the error paths can replace its
     * adapter and padding, and so onCleared can restore them.
     */
    RecyclerView recyclerView;
    /**
     * Identifies where the list came from; onEmpty compares it to choose the empty message.
     */
    private final String sourceName;
    LoadableList<Subreddit> subreddits;

    public SubredditAdapter2(RecyclerView recyclerView, LoadableList<Subreddit> subreddits, String sourceName) {
        this.recyclerView = recyclerView;
        this.subreddits = subreddits;
        this.sourceName = sourceName;
        // From here on the list calls back into this adapter; nothing in this class removes the
        // listener.
        subreddits.addListener(this);
    }

    private void bindIcon(SubredditViewHolder holder, Subreddit subreddit) {
        ImageView icon = holder.icon;
        // The icon shows only when the subreddit has one and either the preference always shows
        // icons or the subreddit is not marked NSFW. A null NSFW flag counts as not NSFW.
        if (MediaUtils.hasIcon(subreddit) && (PostFlags.isIconAlwaysShown() || !BooleanUtils.isTrue(subreddit.isNsfw()))) {
            icon.setVisibility(View.VISIBLE);
            MediaCache.getImageLoader().displayImage(MediaUtils.getIconUrl(subreddit), icon);
        } else {
            icon.setVisibility(View.GONE);
            MediaCache.getImageLoader().displayImage("", icon);
        }

    }

    private void bindText(SubredditViewHolder holder, Subreddit subreddit) {
        // The row text has three lines: the display name, the subscriber count in the theme's
        // subtext colour at 12sp, and the public description at 12sp.
        SpannableStringBuilder text = new SpannableStringBuilder(subreddit.getDisplayName());
        try {
            // A null subscriber count is shown as 0 before compact formatting, and the localised
            // suffix follows after a space.
            String subscribers = CompactNumberFormat.formatCompact(NullSafeNumbers.nullToZeroLong(subreddit.getSubscriberCount())) + " " + AppContext.getString(R.string.sub_subscribers);
            SpannableStringBuilder subscribersText = new SpannableStringBuilder(subscribers);
            subscribersText.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getTheme().getSubtextColor().intValue()), 0, subscribersText.length(), 33);
            subscribersText.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(12)), 0, subscribersText.length(), 33);
            SpannableStringBuilder descriptionText = new SpannableStringBuilder(subreddit.getPublicDescription());
            descriptionText.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(12)), 0, descriptionText.length(), 33);
            text.append("\n");
            text.append(subscribersText);
            text.append("\n");
            text.append(descriptionText);
            holder.name.setText(text);
        } catch (Exception e) {
            holder.name.setText(text);
        }

    }

    @Override
    public void onStart() {
        // View updates must run on the main thread, and the list may call back from a worker
        // thread. Calls from other threads are posted to the main looper; calls already on the
        // main thread notify at once, so they are not delayed.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            SubredditAdapter2.this.notifyDataSetChanged();
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    SubredditAdapter2.this.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void onInserted(final int position) {
        // Uses the same thread routing as onStart, for a single inserted row.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            SubredditAdapter2.this.notifyItemInserted(position);
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    SubredditAdapter2.this.notifyItemInserted(position);
                }
            });
        }

    }

    @Override
    public void onCleared() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                // If onEmpty or onError replaced this adapter with an ErrorAdapter, this
                // reattaches it and restores the 100dp bottom padding that those paths reset to 0.
                if (SubredditAdapter2.this.recyclerView.getAdapter() != SubredditAdapter2.this) {
                    SubredditAdapter2.this.recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(100));
                    SubredditAdapter2.this.recyclerView.setAdapter(SubredditAdapter2.this);
                }

                // Rebinding the last row refreshes the footer, so it switches between spinner,
                // error and end marker to match the list's new state.
                if (SubredditAdapter2.this.getItemCount() > 0) {
                    SubredditAdapter2 adapter = SubredditAdapter2.this;
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        LoadableList<Subreddit> list = this.subreddits;
        // The row count is the items plus one footer. It is 0 when there is no list, or when a
        // finished load left the list empty; a list still loading with no items yields 1 row, the
        // footer. Example: 20 loaded items give 21 rows, and the footer sits at position 20.
        return list != null && (!list.isLoaded() || !this.subreddits.isEmpty()) ? this.subreddits.getSize() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // the row after the last item shows the end marker, an error or the loading spinner
        if (position == this.subreddits.getSize()) {
            // hasMore is checked before hasError, so a list with no more pages shows the end
            // marker even when an error is set. The types are 1 end marker, 2 error, 3 spinner and
            // 4 subreddit row, matching onCreateViewHolder.
            if (!this.subreddits.hasMore()) {
                return 1;
            }

            if (this.subreddits.hasError()) {
                return 2;
            }

            return 3;
        } else {
            return 4;
        }
    }

    @Override
    public void onRemoved(final int position) {
        // Uses the same thread routing as onStart, for a removed row.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            SubredditAdapter2.this.notifyItemRemoved(position);
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    SubredditAdapter2.this.notifyItemRemoved(position);
                }
            });
        }

    }

    @Override
    public void onEmpty() {
        // Retrying forces a full reload of the list by passing true.
        Runnable retry = new Runnable() {
            public void run() {
                SubredditAdapter2.this.subreddits.reload(true);
            }
        };
        ErrorAdapter errorAdapter = new ErrorAdapter(retry);
        String nothingHere = AppContext.getString(R.string.move_along_nothing_here);
        String message = nothingHere;
        // The generic empty message is kept only for the "popular" and "trending" sources. Any
        // other source name, null included, is put into a suggestion message.
        if (!StringUtils.equalsAny(this.sourceName, "popular", "trending")) {
            message = AppContext.formatString(R.string.no_sub_suggestion, this.sourceName);
        }

        errorAdapter.setMessage(message);
        // The swap is skipped when an ErrorAdapter is already shown, so repeated empty callbacks
        // do not replace it. Padding is cleared because the error view takes the whole list.
        if (!(this.recyclerView.getAdapter() instanceof ErrorAdapter)) {
            this.recyclerView.setPadding(0, 0, 0, 0);
            this.recyclerView.setAdapter(errorAdapter);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof SubredditAdapter2.SubredditViewHolder) {
            final SubredditViewHolder holder = (SubredditViewHolder) viewHolder;
            // The position indexes straight into the list; only the footer position is handled by
            // the other branches.
            this.bindText(holder, this.subreddits.get(position));
            this.bindIcon(holder, this.subreddits.get(position));
            // The click listeners capture the bound position and read the subreddit again at click
            // time. The container opens the subreddit and the info view opens its sidebar; both
            // pass the value of B() under the "subreddit" key.
            holder.container.setOnClickListener(new ClickListener() {
                public void onClicked(View view) {
                    Context context = holder.container.getContext();
                    Intent intent = new Intent(context, SubredditActivity.class);
                    intent.putExtra("subreddit", SubredditAdapter2.this.subreddits.get(position).B());
                    context.startActivity(intent);
                }
            });
            holder.info.setOnClickListener(new ClickListener() {
                public void onClicked(View view) {
                    Context context = holder.info.getContext();
                    Intent intent = new Intent(context, SubSideBarActivity.class);
                    intent.putExtra("subreddit", (SubredditAdapter2.this.subreddits.get(position)).B());
                    context.startActivity(intent);
                }
            });
        } else if (viewHolder instanceof ErrorViewHolder) {
            // The error footer is bound from the list itself, so it shows that list's error state.
            ErrorStateBinder.bindError((ErrorViewHolder) viewHolder, this.subreddits);
        } else if (viewHolder instanceof SubmissionAdapter.LoadingHolder) {
            // Binding the spinner footer means the user has scrolled to the end, so reload(false)
            // asks the list for the next load without refreshing the rows already shown.
            LoadableList<Subreddit> list = this.subreddits;
            if (list != null) {
                list.reload(false);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Object holder;
        View view;
        // The viewType values come from getItemViewType: 2 is an error, 3 a spinner and 1 the end
        // marker. Any other value, in practice 4, gets a subreddit row.
        if (2 == viewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
            holder = new ErrorViewHolder(view);
        } else if (3 == viewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_spinner, parent, false);
            ViewStyler.styleProgressBar((ProgressBar) view.findViewById(R.id.progressBar));
            holder = new SubmissionAdapter.LoadingHolder(view) {};
        } else if (1 == viewType) {
            View endView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theend, parent, false);
            holder = new EndViewHolder(endView) {};
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trend_right_nav_item, parent, false);
            holder = new SubredditViewHolder(itemView);
        }

        return (RecyclerView.ViewHolder) holder;
    }

    @Override
    public void onItemUpdated(final int position, InstanceHolder update) {
        // Uses the same thread routing as onStart and rebinds one changed row; the update argument
        // is not used.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            SubredditAdapter2.this.notifyItemChanged(position);
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    SubredditAdapter2.this.notifyItemChanged(position);
                }
            });
        }

    }

    @Override
    public void onMoved(final int start, final int count) {
        // The two arguments are treated as a start position and a count of inserted rows, and are
        // notified on the main thread with notifyItemRangeInserted.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            SubredditAdapter2.this.notifyItemRangeInserted(start, count);
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    SubredditAdapter2.this.notifyItemRangeInserted(start, count);
                }
            });
        }

    }

    @Override
    public void onError(ApiError error, final ErrorClassifier.ErrorType errorType) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                if (SubredditAdapter2.this.subreddits.getSize() > 0) {
                    SubredditAdapter2 adapter = SubredditAdapter2.this;
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                } else {
                    Runnable retry = new Runnable() {
                        public void run() {
                            SubredditAdapter2.this.subreddits.reload(true);
                        }
                    };
                    SubredditAdapter2.this.recyclerView.setPadding(0, 0, 0, 0);
                    SubredditAdapter2.this.recyclerView.setAdapter(new ErrorAdapter(errorType, retry));
                }

            }
        });
    }
}
