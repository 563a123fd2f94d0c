/*
 * Holds the views of one message card, each looked up by id once in the constructor. Binders such
 * as MessageMenuBuilder can then set the title, info line, HTML body, margins and click handlers
 * without searching the view tree again.
 */
package app.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView infoView;
    public final HtmlDispaly bodyView;
    public final View cardView;
    public final View containerView;
    public final View overflowView;

    public MessageViewHolder(final View v) {
        super(v);
        titleView = v.findViewById(R.id.title);
        infoView = v.findViewById(R.id.commentinfo);
        bodyView = v.findViewById(R.id.htmlDisplay_message_card);
        cardView = v.findViewById(R.id.message_card);
        containerView = v.findViewById(R.id.commentContainer);
        overflowView = v.findViewById(R.id.message_card_overflow);
    }
}
