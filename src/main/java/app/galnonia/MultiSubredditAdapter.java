/*
 * Shows a user's multireddits in a RecyclerView and keeps the list in step with a
 * MultiSubredditListLoader, which calls back into this adapter through
 * ContentListing.ListingListener. The adapter holds one extra row after the loaded items, which
 * shows the end marker, an error row or a loading spinner; binding the spinner row calls
 * reload(false) on the loader. When the loader reports an error with no items, or reports that the
 * list is empty, the RecyclerView is handed a StatusAdapter whose retry action calls reload(true).
 * onDataChanged puts this adapter back and restores the bottom padding. Loader callbacks may come
 * from any thread, so every notify call is made on the main looper.
 */
package app.galnonia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import net.dean.jraw.models.MultiSubreddit;

import o.o.joey.R;

import app.comments2.ContentListing;
import app.comments2.EndViewHolder;
import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;
import app.comments2.FeedAdapter;
import app.comments2.InstanceHolder;
import app.comments2.StatusAdapter;

import app.theme.ThemeTinter;

import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;

import api.ApiError;

public class MultiSubredditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentListing.ListingListener {
    Context context;
    RecyclerView recyclerView;
    MultiSubredditListLoader source;

    /**
     * Registering here means loader callbacks can arrive before this adapter is set on the
     * RecyclerView; onDataChanged is what attaches it.
     */
    public MultiSubredditAdapter(Context context, RecyclerView recyclerView, MultiSubredditListLoader source) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.source = source;
        this.source.addListener(this);
    }


    @Override
    public void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With items already shown, only the trailing status row is refreshed, and
                // getItemViewType then picks the error layout for it if the loader reports
                // hasError().
                if (source.size2() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                } else {
                    Runnable reloadAction = new Runnable() {
                        @Override
                        public void run() {
                            source.reload(true);
                        }
                    };
                    // Bottom padding is cleared because the full-screen status view replaces the
                    // list; onDataChanged sets it back to 100dp.
                    recyclerView.setPadding(0, 0, 0, 0);
                    recyclerView.setAdapter(new StatusAdapter(errorType, reloadAction));
                }
            }
        });
    }

    @Override
    public void onCleared() {
        // Calls made on the main thread notify at once; calls from any other thread are posted to
        // the main looper first.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // current thread is Main thread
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
    public void onItemInserted(final int pos) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // current thread is Main thread
            notifyItemInserted(pos);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // one extra row at the end for the status (end, error or loading)
        if (source != null && (!source.isEmpty() || !source.isLoaded())) {
            return source.size2() + 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row at index size2() is the status row. For example, with 5 items, positions 0 to 4
        // get type 4, and position 5 gets type 1 if hasMore() is false, type 2 if more pages exist
        // and an error is set, and type 3 otherwise.
        if (position == source.size2()) {
            if (!source.hasMore()) {
                return 1; //The End
            } else {
                if (source.hasError()) {
                    return 2; // Error Row
                } else {
                    return 3; //Loading Row.
                }
            }
        }

        return 4;
    }

    @Override
    public void onDataChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If a StatusAdapter replaced this one after an error or an empty result, this
                // adapter is reattached here with 100dp of bottom padding.
                if (recyclerView.getAdapter() != MultiSubredditAdapter.this) {
                    recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(100));
                    recyclerView.setAdapter(MultiSubredditAdapter.this);
                }

                // A count of 0 means there is no status row to refresh.
                if (getItemCount() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        });
    }

    @Override
    public void onItemRemoved(final int pos) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // current thread is Main thread
            notifyItemRemoved(pos);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(pos);
                }
            });
        }
    }

    @Override
    public void onEmpty() {
        Runnable reloadAction = new Runnable() {
            @Override
            public void run() {
                source.reload(true);
            }
        };
        StatusAdapter statusAdapter = new StatusAdapter(reloadAction);
        statusAdapter.setTitle(context.getString(R.string.move_along_nothing_here));

        // The adapter is swapped only if a StatusAdapter is not already set, so repeated onEmpty
        // calls do not replace an existing status screen.
        if (!(recyclerView.getAdapter() instanceof StatusAdapter)) {
            //No padding as we will be showing the empty status
            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.setAdapter(statusAdapter);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MultiSubredditViewHolder) {
            MultiSubredditViewHolder viewHolder = (MultiSubredditViewHolder) holder;
            // The position is below size2() here, because only the last position maps to a status
            // type.
            MultiSubreddit multiSubreddit = source.getItem(position);
            new MultiSubredditBinder(viewHolder, multiSubreddit, source.getUserName()).bind();
        } else if (holder instanceof ErrorViewHolder) {
            ErrorStateBinder.bindError((ErrorViewHolder) holder, source);
        } else if (holder instanceof FeedAdapter.LoadingViewHolder) {

            // this loading row is shown when we are in the middle of loading next page
            if (source != null) {
                // Binding the loading row asks the loader to load again without the flag set, so
                // each time the spinner scrolls into view it starts a load.
                source.reload(false);
            }

        }
        //don't need to do anything for ending view holder as the end will be shown
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1, 2 or 3 is inflated as a galnonia row.
        if (2 == viewType) {
            // Type 2 uses the error layout; ErrorStateBinder fills it from the loader's state when
            // it is bound.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
            return new ErrorViewHolder(view);
        }
        if (3 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_spinner, parent, false);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            // The spinner is tinted with the app theme before the holder is returned.
            ThemeTinter.tintProgressBar(progressBar);
            return new FeedAdapter.LoadingViewHolder(view) {
            };
        }
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theend, parent, false);
            return new EndViewHolder(view) {
            };
        }
        // Type 4, and any type other than 1, 2 or 3, gets the editable multireddit item layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_multi_item_layout, parent, false);
        return new MultiSubredditViewHolder(view);
    }

    @Override
    public void onItemUpdated(final int pos, final InstanceHolder instance) {
        // The instance argument is not used; only the row position is refreshed.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // current thread is Main thread
            notifyItemChanged(pos);
        } else {
            // current thread isn't Main thread
            // If you're in non-UI thread,
            // then you need Handler to talk to UI thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(pos);
                }
            });
        }
    }

    @Override
    public void onItemMoved(final int start, final int count) {
        // The same main-thread check is used as in the other callbacks; the range of count rows
        // starting at start is reported to the RecyclerView on the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // current thread is Main thread
            notifyItemRangeInserted(start, count);
        } else {
            // current thread isn't Main thread
            // If you're in non-UI thread,
            // then you need Handler to talk to UI thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(start, count);
                }
            });
        }
    }

}
