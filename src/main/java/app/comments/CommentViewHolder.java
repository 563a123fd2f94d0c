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
    public final View actionContainer, actionInnerContainer, indentIndicator, tts;
    public final ImageView save, reply, upvote, downvote, doubleUp, collapseThread, overflowMenu, delete, edit;
    public final HtmlDispaly htmlDisplay;
    public final TextView info, scoreText, plus;
    CommentPresenter listener;

    public CommentPresenter getAdapterListener() {
        return listener;
    }

    public void setAdapterListener(CommentPresenter listener) {
        // Rebinding the same presenter is a no-op, so its text load is not cancelled.
        if (this.listener == listener) {
            return;
        }

        // A recycled holder gets a new presenter here, so the outgoing presenter's pending text
        // load is cancelled first.
        if (this.listener != null) {
            this.listener.cancelTextLoad();
        }
        this.listener = listener;
    }

    @Override
    public void setHighlighted(boolean highlight) {
        // Points the shared reader at this view before resuming it.
        TextReader.getInstance().setView(htmlDisplay, highlight);
        TextReader.getInstance().resume();
    }

    public CommentViewHolder(View itemView) {
        super(itemView);
        // All fields are final, so every view is looked up here; a missing id leaves a field null.
        container = (ViewGroup) itemView.findViewById(R.id.commentContainer);
        indentIndicator = itemView.findViewById(R.id.commentIndentIndicator);
        plus = (TextView) itemView.findViewById(R.id.comment_plus);
        info = (TextView) itemView.findViewById(R.id.comment_info);
        actionContainer = itemView.findViewById(R.id.commentActionContainer);
        htmlDisplay = (HtmlDispaly) itemView.findViewById(R.id.htmlDisplay_commentNode);
        save = (ImageView) itemView.findViewById(R.id.save);
        reply = (ImageView) itemView.findViewById(R.id.reply);
        upvote = (ImageView) itemView.findViewById(R.id.upvote);
        downvote = (ImageView) itemView.findViewById(R.id.downvote);
        overflowMenu = (ImageView) itemView.findViewById(R.id.overflow_menu);
        delete = (ImageView) itemView.findViewById(R.id.delete);
        edit = (ImageView) itemView.findViewById(R.id.edit);
        actionInnerContainer = itemView.findViewById(R.id.commentActionInnerContainer);
        doubleUp = (ImageView) itemView.findViewById(R.id.commentnode_double_up);
        collapseThread = (ImageView) itemView.findViewById(R.id.commentnode_collapseThread);
        tts = itemView.findViewById(R.id.commentnode_tts);
        scoreText = (TextView) itemView.findViewById(R.id.comment_score_textview);

        // Runs after the lookups, because both steps use views assigned above.
        setupLayout();
        setupPadding();
    }

    private void setupLayout() {
        // The indent width is read once, when the holder is created; holders that already exist
        // keep the old width.
        int width = CommentPrefs.getInstance().getIndentWidth();
        ViewGroup.LayoutParams params = indentIndicator.getLayoutParams();
        params.width = width;
        indentIndicator.setLayoutParams(params);
    }

    private void setupPadding() {
        // The flag is read at construction; when actions always show, the bottom padding is
        // removed.
        if (AppSettings.commentActionAlwaysShow) {
            htmlDisplay.setPadding(htmlDisplay.getPaddingLeft(), htmlDisplay.getPaddingTop(), htmlDisplay.getPaddingRight(), 0);
        }
    }

    @Override
    public HtmlDispaly getHtmlView() {
        return htmlDisplay;
    }


}
