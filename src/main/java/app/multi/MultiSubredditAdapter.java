/*
 * Turns a list of MultiSubreddit into display names, sorts them case-insensitively once in the
 * constructor, and binds each name to a row inflated from multi_right_nav_sub_item. Both click
 * handlers start an activity and pass the name under the "subreddit" extra. The name list is built
 * once and not changed afterwards, so a position always maps to the same name.
 */
package app.multi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dean.jraw.models.MultiSubreddit;

import o.o.joey.Activities.SubSideBarActivity;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.R;

import app.ui3.ClickListener;

/**
 * Shows a galnonia's subreddit names. Tapping a row opens the subreddit, and tapping the info
 * icon opens its sidebar.
 */
public class MultiSubredditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only names are kept. A null input leaves this list empty, so getItemCount returns 0.
     */
    List<String> subredditNames = new ArrayList<>();

    public MultiSubredditAdapter(List<MultiSubreddit> subreddits) {
        if (subreddits == null) {
            return;
        }
        for (MultiSubreddit multiSubreddit : subreddits) {
            subredditNames.add(multiSubreddit.getDisplayName());
        }
        // Example: "pics", "AskReddit", "aww" sorts to "AskReddit", "aww", "pics", because case is
        // ignored.
        Collections.sort(subredditNames, String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public int getItemCount() {
        return subredditNames == null ? 0 : subredditNames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever creates SubredditViewHolder, so this check passes for every
        // row it made.
        if (holder instanceof SubredditViewHolder) {
            final SubredditViewHolder viewHolder = (SubredditViewHolder) holder;
            viewHolder.titleView.setText(subredditNames.get(position));
            // The listeners capture the bound position. This holds because the name list never
            // changes after construction.
            viewHolder.containerView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    Context context = viewHolder.containerView.getContext();
                    Intent intent = new Intent(context, SubredditActivity.class);
                    intent.putExtra("subreddit", subredditNames.get(position));
                    context.startActivity(intent);
                }
            });
            viewHolder.infoView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    Context context = viewHolder.infoView.getContext();
                    Intent intent = new Intent(context, SubSideBarActivity.class);
                    intent.putExtra("subreddit", subredditNames.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The attach flag is false so that RecyclerView adds the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_right_nav_sub_item, parent, false);
        return new SubredditViewHolder(view);
    }

    private class SubredditViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        /*
         * Stores a reference to the info icon & make it clickable
         */
        public final View infoView;
        /**
         * Store a reference to the entire container and allow it to be clickable
         */
        public final View containerView;

        /**
         * The three views come from fixed ids in multi_right_nav_sub_item, so any layout used here
         * must contain all three.
         */
        public SubredditViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.multi_right_nav_sub_item_textView);
            infoView = itemView.findViewById(R.id.multi_right_nav_sub_item_info);
            containerView = itemView.findViewById(R.id.multi_right_nav_sub_item_container);
        }
    }
}
