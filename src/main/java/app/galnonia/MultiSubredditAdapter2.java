/*
 * Lists one multi's subreddit names in a RecyclerView, sorted without regard to case. Tapping a
 * row opens SubredditActivity, and tapping its info view opens SubSideBarActivity; both pass the
 * name under the "subreddit" extra. The names are copied once at construction, so later changes to
 * the source list are not shown.
 */
package app.galnonia;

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

public class MultiSubredditAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<String> subreddits = new ArrayList<>();

    public MultiSubredditAdapter2(List<MultiSubreddit> multiSubreddits) {
        // A null list leaves the adapter empty, with a count of 0.
        if (multiSubreddits == null) {
            return;
        }

        for (MultiSubreddit s : multiSubreddits) {
            subreddits.add(s.getDisplayName());
        }

        // For example, "news", "AskX", "bikes" become "AskX", "bikes", "news".
        Collections.sort(subreddits, String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public int getItemCount() {
        return subreddits == null ? 0 : subreddits.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_s, final int position) {
        // onCreateViewHolder only makes SubredditViewHolder, so this check holds for every row it
        // creates.
        if (holder_s instanceof SubredditViewHolder) {
            final SubredditViewHolder holder = (SubredditViewHolder) holder_s;

            holder.titleView.setText(subreddits.get(position));

            // Listeners are set again on each bind, and each captures the position given to that
            // bind.
            holder.containerView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    Context c = holder.containerView.getContext();
                    Intent i = new Intent(c, SubredditActivity.class);
                    i.putExtra("subreddit", subreddits.get(position));
                    c.startActivity(i);
                }
            });

            holder.infoView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    Context c = holder.infoView.getContext();
                    Intent i = new Intent(c, SubSideBarActivity.class);
                    i.putExtra("subreddit", subreddits.get(position));
                    c.startActivity(i);
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Passing false leaves attaching the row to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_right_nav_sub_item, parent, false);
        return new SubredditViewHolder(v);
    }

    private class SubredditViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final View containerView;
        public final View infoView;

        public SubredditViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.multi_right_nav_sub_item_textView);
            infoView = itemView.findViewById(R.id.multi_right_nav_sub_item_info);
            containerView = itemView.findViewById(R.id.multi_right_nav_sub_item_container);
        }
    }

}
