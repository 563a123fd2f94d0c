/*
 * Fills a MoreChildrenViewHolder for one MoreChildrenNode. It sets the indent and level color from
 * the node's depth, the label from the MoreChildren count or ids, a click handler, and a progress
 * bar shown while loading. bindLabel must run before any click, since it sets continueThread,
 * which the click listener reads at click time. A click either opens the thread through LinkOpener
 * or marks the node LOADING, and setLoadState then notifies the node's listener.
 */
package app.comments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.dean.jraw.models.MoreChildren;
import net.dean.jraw.models.Submission;

import app.link.LinkOpener;
import app.prefs.CommentPrefs;
import app.ui3.ClickListener;

import o.o.joey.R;

/**
 * Binds a row that loads more comments or continues the thread.
 */
public class MoreChildrenBinder {
    MoreChildrenViewHolder holder;
    MoreChildrenNode item;
    Activity activity;
    Submission submission;
    /**
     * Set only by bindLabel and never reset, so once it is true it stays true for this binder.
     */
    boolean continueThread = false;

    public MoreChildrenBinder(MoreChildrenViewHolder holder, MoreChildrenNode item, Activity activity, Submission submission) {
        this.holder = holder;
        this.item = item;
        this.activity = activity;
        this.submission = submission;
    }

    private void bindClickListener() {
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (continueThread) {
                    submission.getPermalink();
                    // The comment held by the item's CommentNode is passed as the context id, so
                    // the opened thread starts at that comment.
                    String contextId = item.getCommentNode().getComment().getId();

                    LinkOpener.openLink(activity, submission.getSubredditName(),
                            submission.getFullName(), contextId, 0, false);
                } else {
                    MoreChildrenNode.LoadState loadState = item.getLoadState();
                    // Taps while a load is already marked as running do nothing, so one load
                    // cannot be started twice.
                    if (loadState == MoreChildrenNode.LoadState.LOADING) {
                        return;
                    }
                    item.setLoadState(MoreChildrenNode.LoadState.LOADING);
                }
            }
        });
    }

    private void bindIndent() {
        View indentIndicator = holder.indentIndicator;
        // The row sits one level below its comment. Example: depth 3 gives ident 4, a left margin
        // of 2 * indent width and color index (4 - 2) % 9 = 2. Depth 0 gives ident 1, which hides
        // the indicator and uses no margin.
        int ident = item.getCommentNode().getDepth() + 1;
        if (ident < 2) {
            indentIndicator.setVisibility(View.GONE);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
            params.leftMargin = 0;
            holder.itemView.setLayoutParams(params);
        } else {
            indentIndicator.setVisibility(View.VISIBLE);
            indentIndicator.setBackgroundColor(CommentNavigation.getLevelColor(activity, ident));
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
            params.leftMargin = (ident - 2) * CommentPrefs.getInstance().getIndentWidth();
            holder.itemView.setLayoutParams(params);
        }
    }

    private void bindProgress() {
        if (item.getLoadState() == MoreChildrenNode.LoadState.LOADING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // The index is kept at 2 or more, so the spinner color always comes from levelColors
            // and never from the theme accent.
            int idx = Math.max(item.getCommentNode().getDepth() + 1, 2);
            int color = CommentNavigation.getLevelColor(activity, idx);
            // mutate() gives this bar its own drawable state, so the tint does not spread to other
            // bars sharing the drawable.
            holder.progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Without a count or child ids the row continues the thread.
     */
    private void bindLabel() {
        MoreChildren moreChildren = item.getChildren();
        // Example: a count of 5 shows the load-more-with-count text followed by the plural for 5
        // replies.
        if (moreChildren.getCount() > 0) {
            String replyPlural = activity.getResources().getQuantityString(R.plurals.reply_plural, moreChildren.getCount());
            String text = activity.getString(R.string.comment_load_more_with_count, moreChildren.getCount()) + " " + replyPlural;
            holder.labelView.setText(text);
        } else if (!moreChildren.getChildrenIds().isEmpty()) {
            holder.labelView.setText(activity.getString(R.string.comment_load_more_without_count));
        } else {
            holder.labelView.setText(activity.getString(R.string.continue_thread));
            continueThread = true;
        }
    }

    public void bind() {
        bindIndent();
        bindLabel();
        bindClickListener();
        bindProgress();
    }

    /**
     * This is the comment's own depth, one less than the ident used for layout.
     */
    public int getDepth() {
        return item.getCommentNode().getDepth();
    }
}
