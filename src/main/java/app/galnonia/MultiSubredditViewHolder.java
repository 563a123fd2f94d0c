package app.galnonia;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

/**
 * Row views for one subreddit inside a galnonia. removeView is a plain View, so any view type
 * works under that id.
 */
class MultiSubredditViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final View removeView;

    public MultiSubredditViewHolder(View view) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.subreddit_name);
        removeView = view.findViewById(R.id.remove_subreddit);
    }
}
