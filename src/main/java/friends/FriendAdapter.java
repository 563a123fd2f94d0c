/*
 * Shows a ContentListing of user records in a RecyclerView, with one footer row after the users.
 * The constructor registers the adapter as the listing's listener, and item-level changes the
 * listing reports become RecyclerView notifications on the main thread, run at once when already
 * there and posted otherwise. The footer's view type follows the listing state (end marker, error
 * row or loading spinner), and binding the spinner asks the listing for more. An error with no
 * users, or an empty listing, swaps the RecyclerView's adapter for a StatusAdapter with a retry,
 * and onDataChanged swaps this adapter back.
 */
package friends;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import net.dean.jraw.models.UserRecord;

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

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements ContentListing.ListingListener {

  Context context;
  ContentListing<UserRecord> userList;
  RecyclerView recyclerView;
  /**
   * The listener added here stays until unregister removes it, so creating an adapter and calling
   * unregister go in pairs.
   */
  public FriendAdapter(Context context, RecyclerView recyclerView, ContentListing<UserRecord> userList) {
    this.context = context;
    this.recyclerView = recyclerView;
    this.userList = userList;
    userList.addListener(this);

  }

  @Override
  public void onError(ApiError apiError, final ErrorClassifier.ErrorType errorType) {
    // Always posted, even from the main thread, so the size check and any adapter swap run after
    // the current main-thread work.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if(userList.size2() > 0) {
          // With users already shown, only the footer is rebound; getItemViewType is asked again
          // and can now return the error type 2.
          notifyItemChanged(getItemCount() -1);
        }else {
          final Runnable retryAction = new Runnable() {
            @Override
            public void run() {
              userList.reload(true);
            }
          };
          // With nothing to show, the whole list is replaced by a status screen whose retry
          // reloads from the start; padding is zeroed here and set back to 100dp in onDataChanged.
          recyclerView.setPadding(0, 0, 0, 0);
          recyclerView.setAdapter(new StatusAdapter(errorType, retryAction));
        }
      }
    });
  }

  public void unregister(){
    if(userList != null) {
      userList.removeListener(this);
    }
  }

  @Override
  public void onCleared() {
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
  public int getItemCount() {

    // No rows when there is no listing or it finished loading with nothing in it; otherwise one
    // row per user plus the footer, so 3 users give 4 rows with the footer at index 3, and a not
    // yet loaded empty listing gives the footer alone.
    if(userList == null || (userList.isEmpty() && userList.isLoaded())) {
      return 0;
    } else {
      return userList.size2() + 1;
    }
  }
  @Override
  public int getItemViewType(int position) {
    // Only the footer at index size2() gets types 1 to 3, and the order matters: with no more
    // pages the end marker wins even if hasError is true. Every user row is type 4.
    if (position == userList.size2()) {
      if (!userList.hasMore()) {
        return 1;
      } else if (userList.hasError()) {
        return 2;
      } else {
        return 3;
      }
    } else {
      return 4;
    }
  }

  @Override
  public void onDataChanged() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Puts this adapter back if a StatusAdapter replaced it, restoring the 100dp bottom
        // padding that onError and onEmpty cleared.
        if (recyclerView.getAdapter() != FriendAdapter.this) {
          recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(100));
          recyclerView.setAdapter(FriendAdapter.this);
        }

        // Rebinds only the footer so it shows the new loading state; user rows are kept current by
        // the item-level callbacks.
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
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          notifyItemRemoved(position);
        }
      });
    }

  }

  @Override
  public void onEmpty() {
    final Runnable retryAction = new Runnable() {
      @Override
      public void run() {

        userList.reload(true);
      }
    };

    StatusAdapter  adapter = new StatusAdapter(retryAction);
    adapter.setTitle(context.getString(R.string.move_along_nothing_here));

    // An existing StatusAdapter, such as an error screen, is left in place instead of being
    // replaced by the empty message.
    if(!(recyclerView.getAdapter() instanceof StatusAdapter )) {
      recyclerView.setPadding(0, 0, 0, 0);
      recyclerView.setAdapter(adapter);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof FriendViewHolder) {
      FriendViewHolder holder2 = (FriendViewHolder) holder;
      UserRecord profile = userList.getItem(position);

      new FriendRowBinder(holder2, profile ).bind();

    } else if (holder instanceof ErrorViewHolder) {
      ErrorViewHolder errorViewHolder = (ErrorViewHolder) holder;

      ErrorStateBinder.bindError(errorViewHolder, userList);

    } else if (holder instanceof FeedAdapter.LoadingViewHolder) {
      // Showing the spinner footer is what triggers the next fetch, so scrolling to the end pages
      // in more users.
      if (userList != null) {
        userList.reload(false);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;

    // Types match getItemViewType: 2 is the error row, 3 the tinted spinner, 1 the end marker, and
    // anything else a friend row.
    if (2 == viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
      holder = new ErrorViewHolder(itemView);
    } else if (3 == viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_spinner, parent, false);
      ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
      ThemeTinter.tintProgressBar(progressBar);
      holder = new FeedAdapter.LoadingViewHolder(itemView) {};

    } else if (1 == viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theend, parent, false);
      holder = new EndViewHolder(itemView) {};
    } else {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_item_layout, parent, false);
      holder =  new FriendViewHolder(itemView);
    }

    return holder;
  }

  @Override
  public void onItemUpdated(final int position, InstanceHolder item) {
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
  public void onItemMoved(final int position, final int size) {

    // The arguments are used as a start index and a count, announcing size new rows from position;
    // FriendList reports each appended page this way.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      notifyItemRangeInserted(position, size);
    } else {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          notifyItemRangeInserted(position, size);
        }
      });
    }

  }
}
