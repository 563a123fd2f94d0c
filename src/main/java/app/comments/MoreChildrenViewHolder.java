/*
 * Caches the views of a more-children row and sets the indent indicator's width to the indent
 * preference. The binder field holds whichever MoreChildrenBinder setBinder was last given.
 */
package app.comments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.CommentPrefs;

import o.o.joey.R;

public class MoreChildrenViewHolder extends RecyclerView.ViewHolder {
    public final View indentIndicator;
    public final ProgressBar progressBar;
    public final TextView labelView;
    public final View container;
    MoreChildrenBinder binder;

    public MoreChildrenViewHolder(View itemView) {
        super(itemView);
        indentIndicator = itemView.findViewById(R.id.commentIndentIndicator);

        // The layout must provide these ids with these view types; otherwise the casts fail.
        labelView = (TextView) itemView.findViewById(R.id.textView_morechildren);
        container = itemView.findViewById(R.id.moreChildrenContainer);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        // The width is read only when the holder is created, so a later preference change reaches
        // only new holders.
        applyIndentWidth();
    }

    private void applyIndentWidth() {
        int indent = CommentPrefs.getInstance().getIndentWidth();
        ViewGroup.LayoutParams layoutParams = indentIndicator.getLayoutParams();
        layoutParams.width = indent;
        indentIndicator.setLayoutParams(layoutParams);
    }

    public MoreChildrenBinder getBinder() {
        return binder;
    }

    public void setBinder(MoreChildrenBinder binder) {
        this.binder = binder;
    }
}
