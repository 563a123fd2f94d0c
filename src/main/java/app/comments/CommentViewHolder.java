/*
 * Holds the views of one comment row, each looked up once in the constructor. After the lookups,
 * the indent width is set from the comment preferences, and the body's bottom padding is removed
 * when comment actions are always shown. The holder also tracks the CommentPresenter bound to the
 * row; binding a different one cancels the previous presenter's text load. It exposes the body
 * view so text-to-speech can highlight it.
 */
package app.comments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.CommentPrefs;
import app.settings.AppSettings;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;
import speech.TextReader;

public class CommentViewHolder extends RecyclerView.ViewHolder implements CommentAdapter.TtsHighlightable {
    public final ViewGroup container;
    public final View actionsContainer, buttonRow, indentView, ttsButton;
    public final ImageView saveButton, replyButton, upvoteButton, downvoteButton, parentButton, collapseButton, moreButton, deleteButton, editButton;
    public final HtmlDispaly bodyView;
    public final TextView headerView, metaView, prefixView;
    CommentPresenter listener;

    public CommentPresenter getAdapterListener() {
        return listener;
    }

    public void setAdapterListener(CommentPresenter listener) {
        // Rebinding the same presenter does nothing, so its text load keeps running.
        if (this.listener == listener) {
            return;
        }

        if (this.listener != null) {
            // A recycled row cancels the old presenter's text load before switching, so the old
            // load is cancelled rather than left running for a row that has been rebound.
            this.listener.cancelTextLoad();
        }
        this.listener = listener;
    }

    @Override
    public void setHighlighted(boolean highlight) {
        // Hands this row's body view to the shared TextReader with the highlight flag, then
        // resumes reading.
        TextReader.getInstance().setView(bodyView, highlight);
        TextReader.getInstance().resume();
    }

    public CommentViewHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView.findViewById(R.id.commentContainer);
        indentView = itemView.findViewById(R.id.commentIndentIndicator);
        prefixView = (TextView) itemView.findViewById(R.id.comment_plus);
        headerView = (TextView) itemView.findViewById(R.id.comment_info);
        actionsContainer = itemView.findViewById(R.id.commentActionContainer);
        bodyView = (HtmlDispaly) itemView.findViewById(R.id.htmlDisplay_commentNode);
        saveButton = (ImageView) itemView.findViewById(R.id.save);
        replyButton = (ImageView) itemView.findViewById(R.id.reply);
        upvoteButton = (ImageView) itemView.findViewById(R.id.upvote);
        downvoteButton = (ImageView) itemView.findViewById(R.id.downvote);
        moreButton = (ImageView) itemView.findViewById(R.id.overflow_menu);
        deleteButton = (ImageView) itemView.findViewById(R.id.delete);
        editButton = (ImageView) itemView.findViewById(R.id.edit);
        buttonRow = itemView.findViewById(R.id.commentActionInnerContainer);
        parentButton = (ImageView) itemView.findViewById(R.id.commentnode_double_up);
        collapseButton = (ImageView) itemView.findViewById(R.id.commentnode_collapseThread);
        ttsButton = itemView.findViewById(R.id.commentnode_tts);
        metaView = (TextView) itemView.findViewById(R.id.comment_score_textview);

        // Both helpers use views found above, so they must run after the lookups.
        setupLayout();
        setupPadding();
    }

    private void setupLayout() {
        // The indent indicator's width comes from the preference value and replaces the width set
        // in the layout.
        int width = CommentPrefs.getInstance().getIndentWidth();
        ViewGroup.LayoutParams params = indentView.getLayoutParams();
        params.width = width;
        indentView.setLayoutParams(params);
    }

    private void setupPadding() {
        // Only the bottom padding is zeroed; the left, top and right values are kept.
        if (AppSettings.commentActionAlwaysShow) {
            bodyView.setPadding(bodyView.getPaddingLeft(), bodyView.getPaddingTop(), bodyView.getPaddingRight(), 0);
        }
    }

    @Override
    public HtmlDispaly getHtmlView() {
        return bodyView;
    }


}
