/*
 * Holds the views of one comment row in a user profile list, looked up once from the inflated row
 * so binding code reads them from final fields.
 */
package app.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

public class UserCommentViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final HtmlDispaly htmlDisplay;
    public final View container;
    public final TextView commentInfo;

    /**
     * The row layout must contain all four ids; a missing id leaves its field null.
     */
    public UserCommentViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        commentInfo = (TextView)view.findViewById(R.id.commentinfo);
        htmlDisplay = (HtmlDispaly) view.findViewById(R.id.htmlDisplay_userprofile_comment);
        container = view.findViewById(R.id.commentContainer);
    }

}
