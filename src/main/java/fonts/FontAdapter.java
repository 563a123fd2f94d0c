/*
 * RecyclerView adapter that shows a FontList as font rows plus one trailing footer row, which
 * shows the end of the list, an error or a loading spinner. The constructor registers the adapter
 * as the list's listener. Each list callback becomes a RecyclerView notification on the main
 * thread: it runs directly when already there, otherwise it is posted to a main-looper Handler. An
 * error while the list is empty swaps the RecyclerView over to a StatusAdapter with a retry
 * action, and onDataChanged swaps it back. Each font row is bound by a new FontItemBinder that
 * carries the download callback.
 */
package fonts;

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
import app.comments2.ErrorViewHolder;
import app.comments2.FeedAdapter;
import app.comments2.InstanceHolder;
import app.comments2.StatusAdapter;

import app.theme.ThemeTinter;

import api.ApiError;

import joey.jacksonModels.FontFamily;

import app.util5.ErrorClassifier;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentListing.ListingListener
{
    Context context;
    FontList fontList;
    FontDownloadTask.DownloadCallback listener;
    RecyclerView recyclerView;

    public FontAdapter(
            Context context,
            RecyclerView recyclerView,
            FontList fontList,
            FontDownloadTask.DownloadCallback listener)
    {
        this.context = context;
        this.recyclerView = recyclerView;
        this.fontList = fontList;
        // Registration happens in the constructor, so the adapter receives list events as soon as
        // it exists, possibly on background threads.
        this.fontList.addListener(this);
        this.listener = listener;
    }

    @Override
    public void onError(ApiError apiError, final ErrorClassifier.ErrorType errorType)
    {
        // This is always posted rather than run inline, so the adapter change runs on a later
        // main-loop pass even when onError is called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // When rows exist, only the footer at the last position is rebound, so
                // getItemViewType can switch it to the error layout. With no rows, the whole
                // RecyclerView gets a StatusAdapter instead.
                if(fontList.size2() > 0)
                {
                    notifyItemChanged(getItemCount() - 1);
                }
                else
                {
                    Runnable retry = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Retry asks the list for a full reload, with clearCurrent true.
                            fontList.reload(true);
                        }
                    };
                    recyclerView.setAdapter(new StatusAdapter(errorType, retry));
                }
            }
        });
    }

    @Override
    public void onEmpty()
    {

    }

    @Override
    public void onCleared()
    {
        // Notifies inline when already on the main thread and posts otherwise; the insert, remove,
        // update and move callbacks follow the same pattern.
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            notifyDataSetChanged();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onItemInserted(final int position)
    {
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            notifyItemInserted(position);
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(holder instanceof FontViewHolder)
        {
            FontViewHolder fontHolder = (FontViewHolder) holder;
            // Footer positions get a non-font holder in onCreateViewHolder, so only real font
            // positions reach this lookup. The position is also passed on so the binder can pick
            // the preview text.
            FontFamily fontItem = fontList.getItem(position);
            FontItemBinder binder = new FontItemBinder(fontHolder, fontItem, listener, position);
            binder.bind();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType values come from getItemViewType; any value other than 1, 2 or 3 (in practice
        // 4) inflates a font row.
        if (2 == viewType)
        {
            View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
            return new ErrorViewHolder(v);
        }
        else if (3 == viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_spinner, parent, false);
            ThemeTinter.tintProgressBar((ProgressBar) v.findViewById(R.id.progressBar));
            return new FeedAdapter.LoadingViewHolder(v) {};
        }
        else if (1 == viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.theend, parent, false);
            return new EndViewHolder(v){};
        }
        else
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_item_layout,parent,false);
            return new FontViewHolder(v);
        }
    }

    // 1: end of list, 2: error footer, 3: loading footer, 4: font item
    @Override
    public int getItemViewType(int position) {
        // The footer sits at index size2(), one past the last font. Example: with 10 fonts,
        // hasMore true and no error, position 10 is type 3 and positions 0 to 9 are type 4.
        if(position == fontList.size2())
        {
            if(!fontList.hasMore())
            {
                return 1;
            }
            else
            {
                if(fontList.hasError())
                {
                    return 2;
                }
                return 3;
            }
        }
        return 4;
    }

    @Override
    public int getItemCount()
    {
        // An empty or missing list gives no rows at all, not even a footer; otherwise one extra
        // row is kept for the footer, so 10 fonts give 11 rows.
        if(fontList == null || fontList.size2() == 0) return 0;
        return fontList.size2() + 1;
    }

    @Override
    public void onDataChanged()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If onError installed a StatusAdapter, new data puts this adapter back before the
                // footer is rebound.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != FontAdapter.this)
                {
                    recyclerView.setAdapter(FontAdapter.this);
                }
                // Only the footer row is rebound here, which lets it switch between the loading,
                // error and end layouts.
                if(getItemCount() > 0)
                {
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        });
    }

    @Override
    public void onItemRemoved(final int position) {
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            notifyItemRemoved(position);
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyItemRemoved(position);
                }
            });
        }
    }

    @Override
    public void onItemUpdated(final int position, InstanceHolder item)
    {
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            notifyItemChanged(position);
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void onItemMoved(final int fromPos, final int toPos) {
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            notifyItemRangeInserted(fromPos, toPos);
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(fromPos, toPos);
                }
            });
        }
    }
}
