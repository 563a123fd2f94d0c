/*
 * Lists the ways a comment can be copied (permalink, rendered text, markdown source and author
 * name) as rows of a MaterialDialog chooser. The adapter builds its labels once at construction
 * and binds each one into an OptionViewHolder. Each click handler works out what to copy by
 * comparing the tapped row's label with the same string resources. Tapping a label puts the value
 * on the system clipboard and shows a toast. The text and markdown rows also get a side button
 * that opens SelectableTextDialog for partial copying. setDialog must be given the hosting dialog
 * so either action can dismiss it.
 */
package app.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Submission;

import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ClipUtils;
import app.util5.UiHelper;
import org.apache.commons.lang3.StringUtils;

public class CommentCopyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements com.afollestad.materialdialogs.internal.MDAdapter {
    Context context;
    Submission submission;
    Comment comment;
    /**
     * Row labels in display order, so a label's index is its adapter position. The label text is
     * also the key every click handler matches on, so the four resource strings must differ.
     */
    List<String> options = new ArrayList<>();
    /**
     * Hosting dialog, null until setDialog runs, because the chooser is built with this adapter
     * first and the dialog is handed back afterwards.
     */
    MaterialDialog dialog;

    public CommentCopyAdapter(Context context, Submission submission, Comment comment) {
        this.context = context;
        this.submission = submission;
        this.comment = comment;
        populateOptions();
    }

    /**
     * The order here is the order shown. A new option also needs a matching branch in both click
     * handlers, because rows are told apart only by their label.
     */
    private void populateOptions() {
        options.add(context.getString(R.string.copy_comment_permalink));
        options.add(context.getString(R.string.copy_comment_text));
        options.add(context.getString(R.string.copy_comment_markdown));
        options.add(AppUtils.getString2(R.string.copy_comment_author));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof OptionViewHolder)) return;

        final OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
        optionViewHolder.label.setText(options.get(position));

        // Text and markdown rows show a side button that leads to a selectable view, and other
        // rows hide it. The else branch matters because recycled holders keep the previous row's
        // button state.
        final String option = options.get(position);
        if (StringUtils.equalsAny(option, AppUtils.getString2(R.string.copy_comment_text), AppUtils.getString2(
                R.string.copy_comment_markdown))) {
            optionViewHolder.actionButton.setVisibility(View.VISIBLE);
            optionViewHolder.actionButton.setText(R.string.custom);
            optionViewHolder.actionButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (StringUtils.equals(option, AppUtils.getString2(R.string.copy_comment_text))) {
                        // The output of the first fromHtml is parsed as HTML again, so
                        // entity-escaped markup becomes tags on the first pass and plain text on
                        // the second; e.g. '&lt;p&gt;hi&lt;/p&gt;' gives '<p>hi</p>' and then
                        // 'hi'.
                        String text = Html.fromHtml(Html.fromHtml(comment.getDataNode().get("body_html").asText()).toString()).toString();
                        SelectableTextDialog.showCopyTextDialog(context, text);
                    } else if (StringUtils.equals(option, AppUtils.getString2(R.string.copy_comment_markdown))) {
                        String text = comment.getBody();
                        SelectableTextDialog.showCopyTextDialog(context, text);
                    }
                    UiHelper.dismissDialog(dialog);
                }
            });
        } else {
            optionViewHolder.actionButton.setVisibility(View.GONE);
        }
        
        optionViewHolder.label.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = null;

                // Each branch sets clip only on a label match. If none matches, clip stays null
                // and nothing is copied or toasted, though the dialog is still dismissed.
                if (option.equals(context.getString(R.string.copy_comment_permalink))) {
                    String label = "Permalink";
                    // Appends the comment id to the submission's permalink path, prefixed by the
                    // site host, and adds the context query; e.g. permalink '/r/a/comments/b/t/'
                    // with id 'c' gives the host plus '/r/a/comments/b/t/c?context=3'.
                    String text = "https://www.reddit.com" + submission.getPermalink() + (comment.getId()) + "?context=3";
                    clip = ClipUtils.createClip(label, text);

                } else if (option.equals(context.getString(R.string.copy_comment_text))) {
                    String label = "Reddit Comment";
                    String text = Html.fromHtml(Html.fromHtml(comment.getDataNode().get("body_html").asText()).toString()).toString();
                    clip = ClipUtils.createClip(label, text);
                } else if (option.equals(context.getString(R.string.copy_comment_markdown))) {
                    String label = "Reddit Comment Markdown",
                            text = comment.getBody();
                    clip = ClipUtils.createClip(label, text);
                } else if (option.equals(AppUtils.getString2(R.string.copy_comment_author))) {
                    String label = "Username",
                            text = comment.getAuthor();
                    clip = ClipUtils.createClip(label, text);
                }
                if (clip != null) {
                    clipboard.setPrimaryClip(clip);
                    // The toast reuses the tapped label, so each row reports its own label
                    // followed by ' Copied!'.
                    UiHelper.showToast(option + " Copied!");
                }

                UiHelper.dismissDialog(dialog);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same chooser layout, and viewType is not consulted because there is
        // only one kind of row.
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());
        View view = inflator.inflate(R.layout.generic_dialog_item_chooser, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }
}
