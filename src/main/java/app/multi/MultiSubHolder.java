package app.multi;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

/**
 * A row of a multireddit's subreddit list: the subreddit's name and a button that removes it.
 */
public class MultiSubHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public View remove;

    public MultiSubHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.subreddit_name);
        remove = itemView.findViewById(R.id.remove_subreddit);
    }
}
