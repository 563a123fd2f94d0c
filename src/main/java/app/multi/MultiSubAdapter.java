/*
 * Shows the subreddits of a MultiSubredditList in a RecyclerView, with one item row per subreddit
 * and a single footer row after them. The adapter registers itself as the list's listener when
 * built, and turns each list callback into the matching notify call on the main thread: it runs
 * the call at once when already there and posts it otherwise. Binding the loading footer asks the
 * list to load more, so reaching the spinner fetches the next page. An empty or failed first load
 * swaps in an ErrorAdapter whose retry reloads the list, and onDataChanged puts this adapter back.
 */
package app.multi;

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

import app.comments2.EndViewHolder;
import app.feed.ErrorAdapter;
import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;
import app.comments2.InstanceHolder;
import app.comments2.ContentListing;
import app.comments2.FeedAdapter;

import api.ApiError;

import styling.ViewStyler;

import app.util5.DisplayUtils;
import app.util5.ErrorClassifier.ErrorType;

public class MultiSubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentListing.ListingListener {
    MultiSubredditList data;
    RecyclerView recyclerView;
    Context context;


    public MultiSubAdapter(Context context, RecyclerView recyclerView, MultiSubredditList data) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.data = data;
        data.addListener(this);
    }

    @Override
    public int getItemViewType(int position) {
        // the row after the last item is the footer: end, error or loading
        if (position == data.size2()) {
            // Footer type: 1 when nothing more can load, which wins over any error; 2 for an error
            // while more is expected; 3 for the spinner. Example: with size2() of 3, position 3 is
            // the footer and positions 0 to 2 get type 4.
            if (!data.hasMore()) {
                return 1;
            } else {
                if (data.hasError()) {
                    return 2;
                } else {
                    return 3;
                }
            }

        } else {
            return 4;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1, 2 or 3 inflates a subreddit row.
        if (2 == viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
            return new ErrorViewHolder(layout);
        } else if (3 == viewType) {
            View loadView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_spinner, parent, false);
            ProgressBar progressBar = loadView.findViewById(R.id.progressBar);

            ViewStyler.styleProgressBar(progressBar);

            FeedAdapter.LoadingViewHolder holder = new FeedAdapter.LoadingViewHolder(loadView) {
            };
            return holder;
        } else if (1 == viewType) {
            View endView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theend, parent, false);
            EndViewHolder holder = new EndViewHolder(endView) {

            };
            return holder;
        } else {
            View multiSubView = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_multi_item_layout, parent, false);
            return new MultiSubHolder(multiSubView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts no rows; an empty list that is still loading counts one row, so only
        // the footer shows until items arrive.
        if (data == null || (data.isEmpty() && !data.isLoading())) {
            return 0;
        } else {
            //count the loading/end view
            return data.size2() + 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MultiSubHolder) {
            MultiSubHolder comHolder = ((MultiSubHolder) holder);
            // Only positions below size2() get type 4, so getItem here always receives an item
            // index.
            MultiSubreddit multiSubreddit = data.getItem(position);
            // The list's multi name is passed as the binder's owner, which its remove action later
            // sends as the multi name.
            new MultiSubBinder(comHolder, multiSubreddit, data.getMultiName()).bind();
        } else if (holder instanceof ErrorViewHolder) {
            ErrorStateBinder.bindError(((ErrorViewHolder) holder), data);
        } else if (holder instanceof FeedAdapter.LoadingViewHolder) {
            if (data != null) {
                // Each bind of the spinner row starts a non-refresh reload, so a footer bound
                // again triggers another call.
                data.reload(false);
            }
        }
    }

    @Override
    public void onCleared() {
        // List callbacks may arrive off the main thread, while RecyclerView notifications must run
        // on it, so the call is made directly or posted.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyDataSetChanged();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onItemInserted(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemInserted(position);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                }
            });
        }
    }

    @Override
    public void onDataChanged() {
        // Always posted, even when called from the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // After an ErrorAdapter has been shown, this reattaches the adapter and restores
                // the 100dp bottom padding that the error screen removed.
                if (recyclerView.getAdapter() != MultiSubAdapter.this) {
                    recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(100));
                    recyclerView.setAdapter(MultiSubAdapter.this);
                }

                // The last row is the footer, so only it is redrawn to switch between spinner,
                // error and end.
                if (getItemCount() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        });
    }

    @Override
    public void onItemRemoved(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemRemoved(position);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                }
            });
        }
    }

    @Override
    public void onEmpty() {
        Runnable retry = new Runnable() {
            @Override
            public void run() {
                data.reload(true);
            }

        };

        ErrorAdapter errorAdapter = new ErrorAdapter(retry);


        errorAdapter.setMessage(context.getString(R.string.move_along_nothing_here));

        // When an error screen is already attached it stays, and the new ErrorAdapter is dropped.
        if (!(recyclerView.getAdapter() instanceof ErrorAdapter)) {
            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.setAdapter(errorAdapter);
        }
    }

    @Override
    public void onItemUpdated(final int position, InstanceHolder updateProp) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemChanged(position);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void onItemMoved(final int start, final int count) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemRangeInserted(start, count);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(start, count);
                }
            });
        }
    }

    @Override
    public void onError(ApiError error, final ErrorType errorType) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With items on screen only the footer changes, to its error form when more is
                // expected; with none, a full error screen whose retry refreshes the list replaces
                // this adapter.
                if (data.size2() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                } else {
                    Runnable retry = new Runnable() {
                        @Override
                        public void run() {
                            data.reload(true);
                        }

                    };

                    recyclerView.setPadding(0, 0, 0, 0);

                    recyclerView.setAdapter(new ErrorAdapter(errorType, retry));

                }
            }
        });
    }
}
