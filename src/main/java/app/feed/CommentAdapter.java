/*
 * Shows the comments that match a text search in a RecyclerView and opens the one that is tapped.
 * The constructor copies the host presenter's flat comment list once. The displayed list starts
 * empty, so rows appear only after the filter from getFilter() runs a query and publishResults
 * swaps in the matches. Each bind builds a fresh CommentBinder that highlights the string last
 * passed to setQuery. A tap posts a sticky OpenCommentEvent carrying the comment's full name and
 * then finishes the activity.
 */
package app.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.R;

import app.util5.ViewUtils;
import theme.ThemeManager;
import theme.ResolvedTheme;
import app.holders.OpenCommentEvent;
import comment.ui.CommentBinder;
import app.comments.CommentViewModel;
import app.comments.CommentListAdapter;
import app.comments.CommentViewHolder;
import app.comments.CommentTreeNode;
import app.comments.CommentNavigation;
import app.ui3.ClickListener;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<CommentViewModel> items = new ArrayList<>();
    private List<CommentTreeNode> filteredItems = new ArrayList<>();
    private CommentFilter filter;
    Activity activity;
    CommentListAdapter host;
    ResolvedTheme prefs;
    RecyclerView recyclerView;
    String filterQuery;

    public CommentAdapter(Activity activity, CommentListAdapter host)
    {
        // With a null host or activity, every field keeps its initializer value (both lists empty,
        // prefs null), so any later filter run matches nothing.
        if (host == null || activity == null)
            return;

        this.activity = activity;
        this.host = host;

        items = new ArrayList<>();
        // This is a snapshot taken once, so entries the presenter adds or removes later are never
        // searched.
        filteredItems = new ArrayList<CommentTreeNode>(this.host.getPresenter().getFlatItems());
        prefs = ThemeManager.getInstance().getCurrentTheme();
    }

    public Filter getFilter()
    {
        // The filter is created on first use and then reused, so all callers share one instance.
        if (filter == null)
            filter = new CommentFilter();

        return filter;
    }

    public void setQuery(String query)
    {
        // The query is only stored and takes effect at the next onBindViewHolder, so set it before
        // filtering if the new rows should highlight the new query.
        filterQuery = query;
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that each CommentBinder receives the RecyclerView this adapter is attached to.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos)
    {
        // onCreateViewHolder only ever returns CommentViewHolder, so this check holds for every
        // row.
        if (holder instanceof CommentViewHolder)
        {
            final CommentViewModel item = items.get(pos);
            final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            // Each bind builds a new binder that replaces the holder's previous one; pos is the
            // adapter position at the time of this bind.
            final CommentBinder binder = new CommentBinder(null, commentViewHolder, item, activity, null, host.getSubmission(), host, prefs, recyclerView, pos);
            commentViewHolder.setBinder(binder);
            binder.setHighlight(filterQuery);
            binder.bind();

            final ClickListener clickListener = new ClickListener()
            {
                @Override
                public void onClicked(View v)
                {
                    try
                    {
                        // The event is sticky, so EventBus keeps it and still delivers it to a
                        // subscriber that registers after this activity has finished. Any
                        // exception here, for example from a missing comment node, is caught, and
                        // the click then has no further effect.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new OpenCommentEvent(item.getCommentNode().getComment().getFullName()));
                        activity.finish();
                        activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_out);
                    }
                    catch (Exception e)
                    {

                    }
                }
            };

            // The same listener goes on the row itself and, when the row is a ViewGroup, is also
            // passed to ViewUtils.setClickListenerRecursive for its children.
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setLongClickable(false);
            if (holder.itemView instanceof ViewGroup)
            {
                ViewUtils.disableLongClick((ViewGroup) holder.itemView);
                ViewUtils.setClickListenerRecursive((ViewGroup) holder.itemView, clickListener);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is not used, so every row inflates the same commentnode layout.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.commentnode, parent, false);
        return new CommentViewHolder(v);
    }

    private class CommentFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // The query is lowercased with the default locale, so "Foo" is searched as "foo".
            // Android's Filter runs this method on a worker thread and runs publishResults on the
            // UI thread.
            String filterString = constraint.toString().toLowerCase();
            List<CommentViewModel> newValues = new ArrayList<>();

            FilterResults results = new FilterResults();
            // When org.apache.commons.lang3.StringUtils.isEmpty(constraint) holds, the result is empty and the list shows nothing.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(constraint))
            {
                for (CommentTreeNode item : filteredItems)
                {
                    // An entry is skipped if it is not a CommentViewModel, has no comment node, or
                    // is collapsed.
                    if (item instanceof CommentViewModel == false)
                        continue;

                    CommentTreeNode node = (CommentViewModel) item;
                    if (node.getCommentNode() == null || node.isCollapsed())
                        continue;

                    try
                    {
                        // An exception while matching one comment drops only that comment, and the
                        // loop continues.
                        if (CommentNavigation.commentBodyContains(node.getCommentNode().getComment(), filterString))
                            newValues.add((CommentViewModel) item);
                    }
                    catch (Exception e)
                    {

                    }
                }
            }

            results.values = newValues;
            results.count = newValues.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results)
        {
            // The matches are copied into a new list before display, so the adapter does not share
            // the FilterResults list.
            List<CommentViewModel> res = (List<CommentViewModel>) results.values;

            items = new ArrayList<>();
            if (res != null)
            {
                items = new ArrayList<>(res);
                notifyDataSetChanged();
            }
        }
    }
}
