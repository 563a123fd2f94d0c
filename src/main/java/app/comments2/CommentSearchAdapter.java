/*
 * Searches the comments of an existing CommentListAdapter and lists the matches. The constructor
 * snapshots the listing's flat item list. CommentFilter scans that snapshot on a background thread
 * for loaded, non-removed comments whose body contains the lowercased query, and publishResults
 * swaps the shown list on the UI thread. Each match is bound through a fresh CommentPresenter that
 * highlights the query. Tapping a match posts a sticky KeyHolder with the comment's full name and
 * finishes the activity.
 */
package app.comments2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.comments.CommentListAdapter;
import app.comments.CommentNavigation;
import app.comments.CommentPresenter;
import app.comments.CommentTreeNode;
import app.comments.CommentViewHolder;
import app.comments.CommentViewModel;
import app.ui3.ClickListener;
import app.util5.ViewUtils;
import org.greenrobot.eventbus.EventBus;
import app.holder.KeyHolder;
import org.apache.commons.lang3.StringUtils;
import theme.ResolvedTheme;
import theme.ThemeManager;

import o.o.joey.R;

public class CommentSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Current matches on screen; each filter result replaces the whole list.
     */
    private List<CommentViewModel> items = new ArrayList<>();
    /**
     * A copy taken at construction, so comments loaded into the listing afterwards are not
     * searched.
     */
    private List<CommentTreeNode> allItems = new ArrayList<>();
    private CommentFilter filter;
    String query;
    Activity activity;
    CommentListAdapter listing;
    ResolvedTheme settings;
    RecyclerView recyclerView;

    public CommentSearchAdapter(Activity activity, CommentListAdapter listing) {
        // With a null argument the adapter stays empty: both lists keep their empty initial values
        // and the listing is never read.
        if (listing == null || activity == null) {
            return;
        }

        this.activity = activity;
        this.listing = listing;

        items = new ArrayList<>();
        allItems = new ArrayList<>(this.listing.getPresenter().getFlatItems());
        settings = ThemeManager.getInstance().getCurrentTheme();
    }


    /**
     * Created lazily and reused, so repeated filter calls go through one Filter instance.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new CommentFilter();
        }
        return filter;
    }

    /**
     * Used only as the highlight id when rows are bound; setting it does not start filtering.
     */
    public void setQuery(String query) {
        this.query = query;
    }


    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the presenters created in onBindViewHolder; null until the adapter is attached.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        if (holder1 instanceof CommentViewHolder) {

            final CommentViewModel viewModel = items.get(position);
            CommentViewHolder holder = (CommentViewHolder) holder1;
            // A new presenter on each bind, given the row position, ties the recycled holder to
            // this row's comment. setAdapterListener lets the holder report back to that
            // presenter.
            CommentPresenter presenter = new CommentPresenter(null, holder, viewModel, activity, null, listing.getSubmission(), listing, settings, recyclerView, position);
            holder.setAdapterListener(presenter);
            presenter.setHighlightId(query);
            presenter.bind();

            ClickListener clickListener = new ClickListener() {
                @Override
                public void onClicked(View v) {
                    try {
                        KeyHolder action = new KeyHolder(viewModel.getCommentNode().getComment().getFullName());
                        // Posted sticky, so a subscriber that registers after this activity
                        // finishes still receives the chosen comment.
                        EventBus.getDefault().postSticky(action);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_out);
                    } catch (Exception e) {

                    }
                }
            };


            // The listener goes on the row and, recursively, on its child views, with long-click
            // turned off, so a tap on any part of the row selects the comment.
            holder1.itemView.setOnClickListener(clickListener);
            holder1.itemView.setLongClickable(false);
            if (holder1.itemView instanceof ViewGroup) {
                ViewUtils.disableLongClick((ViewGroup) holder1.itemView);
                ViewUtils.setClickListenerRecursive((ViewGroup) holder1.itemView, clickListener);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.commentnode, parent, false);

        return new CommentViewHolder(view);
    }


    private class CommentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased once, so every body check gets the same normalized term.
            String filtered = constraint.toString().toLowerCase();
            List<CommentViewModel> matched = new ArrayList<>();

            FilterResults results = new FilterResults();

            // A blank query yields an empty match list rather than every comment.
            if (StringUtils.isBlank(constraint)) {
                results.values = matched;
                results.count = matched.size();
                return results;
            }

            for (CommentTreeNode node : allItems) {
                // Only comment view models are searched; other node kinds in the flat list are
                // ignored.
                if (node instanceof CommentViewModel) {
                    CommentViewModel child = (CommentViewModel) node;

                    // Unloaded and removed comments never match.
                    if (child.isLoaded() && !child.isRemoved()) {
                        try {
                            if (CommentNavigation.commentBodyContains(child.getCommentNode().getComment(), filtered)) {
                                matched.add((CommentViewModel) node);
                            }
                        } catch (Exception e) {
                            // entries whose data cannot be read are skipped
                        }

                    }

                }

            }
            results.values = matched;
            results.count = matched.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<CommentViewModel> matched = (List<CommentViewModel>) results.values;
            items = new ArrayList<>();
            if (matched != null) {
                // Copies the result list so the adapter does not share the list built in
                // performFiltering.
                items = new ArrayList<>(matched);
                notifyDataSetChanged();
            }
        }
    }
}
