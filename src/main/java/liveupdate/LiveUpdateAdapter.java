/*
 * Shows a presenter's live updates in a RecyclerView, followed by one footer row that is an end
 * marker, an error row or a loading spinner depending on the presenter's state. The constructor
 * registers the adapter as the presenter's listener, and each listing callback becomes a
 * RecyclerView notification on the main thread, posted there when it arrives on another thread.
 * When the listing is empty, or fails while holding no entries, a StatusAdapter with a retry
 * calling presenter.load(true) replaces this adapter; onDataChanged puts this adapter back.
 * Binding the spinner row asks the presenter for more through load(false).
 */
package liveupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

import app.comments2.ContentListing;
import app.comments2.EndViewHolder;
import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;
import app.comments2.FeedAdapter;
import app.comments2.InstanceHolder;
import app.comments2.StatusAdapter;

import app.theme.ThemeTinter;

import app.util5.ErrorClassifier;

import api.ApiError;

public class LiveUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentListing.ListingListener {
    Context context;
    RecyclerView recyclerView;
    LiveUpdatesPresenter presenter;

    /**
     * Registering here means the presenter starts calling back before the adapter is attached to
     * the RecyclerView.
     */
    public LiveUpdateAdapter(Context context, RecyclerView recyclerView, LiveUpdatesPresenter presenter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.presenter = presenter;
        presenter.addListener(this);
    }

    /**
     * Always posted to the main thread. With entries present, it only refreshes the footer row,
     * which is rebuilt as the error row if the presenter reports an error. With no entries, the
     * whole list is swapped for a status adapter built from the error type.
     */
    @Override
    public void onError(final ApiError error, final ErrorClassifier.ErrorType errorType) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (presenter.size2() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                } else {
                    Runnable onClickListener = new Runnable() {
                        @Override
                        public void run() {
                            presenter.load(true);
                        }
                    };

                    StatusAdapter statusAdapter;

                    statusAdapter = new StatusAdapter(errorType, onClickListener);
                    recyclerView.setAdapter(statusAdapter);
                }
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onCleared() {
        // Notifying directly on the main thread keeps the change synchronous; calls from other
        // threads are posted to the main looper.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyDataSetChanged();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            };
            handler.post(runnable);
        }
    }

    @Override
    public void onItemInserted(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemInserted(position);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                }
            };
            handler.post(runnable);
        }
    }

    /**
     * Example: 10 entries give 11 rows, with the footer at position 10. An empty presenter gives
     * 0, so no footer is shown either.
     */
    @Override
    public int getItemCount() {
        if (presenter == null || presenter.size2() == 0) {
            return 0;
        } else {
            return presenter.size2() + 1;
        }
    }

    /**
     * Only the footer position gets a special type. It is 1 for the end marker when nothing more
     * can load, 2 for the error row when an error is pending, and 3 for the spinner otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == presenter.size2()) {
            if(!presenter.hasMore()) {
                return 1;
            } else {
                if(presenter.hasError()) {
                    return 2;
                } else {
                    return 3;
                }
            }
        } else {
            return 4; //Normal view type
        }
    }

    @Override
    public void onDataChanged() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (recyclerView.getAdapter() != LiveUpdateAdapter.this) {
                    recyclerView.setAdapter(LiveUpdateAdapter.this);
                }

                if (getItemCount() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onItemRemoved(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemRemoved(position);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                }
            };
            handler.post(runnable);
        }
    }

    @Override
    public void onEmpty() {
        Runnable onClickListener = new Runnable() {
            @Override
            public void run() {
                presenter.load(true);
            }
        };

        StatusAdapter statusAdapter;

        statusAdapter = new StatusAdapter(onClickListener);
        statusAdapter.setTitle(context.getString(R.string.info_no_live_update));
        if (recyclerView.getAdapter() instanceof StatusAdapter) {

        } else {
            recyclerView.setAdapter(statusAdapter);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LiveUpdateViewHolder) {
            LiveUpdateViewHolder viewHolder = (LiveUpdateViewHolder) holder;
            LiveUpdateItem item = presenter.getItem(position);
            // A new binder per bind carries the thread id that the report option needs.
            LiveEntryBinder binder = new LiveEntryBinder(viewHolder, item, presenter.getThreadId());
            binder.bind();
        } else if (holder instanceof ErrorViewHolder) {
            ErrorStateBinder.bindError((ErrorViewHolder) holder, presenter);
        } else if (holder instanceof FeedAdapter.LoadingViewHolder) {
            if (presenter != null) {
                presenter.load(false);
            }
        }
    }

    /**
     * Types 1 to 3 inflate the footer layouts; any other type, in practice 4, inflates a live
     * update row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (2 == (viewType)) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View contactView = inflater.inflate(R.layout.error_itemview, parent, false);
            return new ErrorViewHolder(contactView);
        }

        if (3 == (viewType)) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View contactView = inflater.inflate(R.layout.loading_spinner, parent, false);
            ProgressBar progressBar = (ProgressBar) contactView.findViewById(R.id.progressBar);
            ThemeTinter.tintProgressBar(progressBar);
            FeedAdapter.LoadingViewHolder holder = new FeedAdapter.LoadingViewHolder(contactView) {
            };

            return holder;
        }

        if (1 == (viewType)) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View contactView = inflater.inflate(R.layout.theend, parent, false);
            RecyclerView.ViewHolder holder = new EndViewHolder(contactView) {
            };

            return holder;
        }

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.live_update_layout, parent, false);
        return new LiveUpdateViewHolder(contactView);
    }


    @Override
    public void onItemUpdated(final int position, InstanceHolder item) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemChanged(position);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            };
            handler.post(runnable);
        }
    }

    @Override
    public void onItemMoved(final int fromPosition, final int toPosition) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemRangeInserted(fromPosition, toPosition);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(fromPosition, toPosition);
                }
            };
            handler.post(runnable);
        }
    }


}
