/*
 * Caches the views of one comment row (title, info text, HTML body and container) so a
 * RecyclerView adapter can bind a row without repeated lookups. Each field is found once, in the
 * constructor, on the inflated layout.
 */
package app.sidebar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

public class CommentHolder extends RecyclerView.ViewHolder
{
    public final TextView titleView;
    public final TextView infoView;
    public final HtmlDispaly htmlView;

    public final View containerView;

    public CommentHolder(View itemView)
    {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.title);
        this.infoView = (TextView) itemView.findViewById(R.id.commentinfo);
        this.htmlView = (HtmlDispaly) itemView.findViewById(R.id
                .htmlDisplay_userprofile_comment);
        this.containerView = itemView.findViewById(R.id.commentContainer);
    }
}
