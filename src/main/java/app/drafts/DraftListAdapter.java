/*
 * Lists saved drafts in a RecyclerView shown inside a dialog, and lets the user delete a draft or
 * paste it into the open editor. The list comes from DraftStore at construction and is re-read by
 * refresh after each delete, so the adapter itself never edits its list. Each row's icon and
 * preview depend on whether the draft carries the fancy-draft prefix. Tapping a row sends a fancy
 * draft into the rich editor through the WebView's message queue, or a markdown draft into the
 * markdown EditText, and then cancels the host dialog. When the draft kind doesn't match the
 * current editor mode, only a toast is shown.
 */
package app.drafts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import o.o.joey.Activities.EditorActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import richeditor.RichEditor;

import app.text.EditorToolbar;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

import org.jsoup.Jsoup;

public class DraftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Snapshot of the stored drafts in the order DraftStore returns them; row positions index
     * straight into it, and loadDrafts replaces it as a whole.
     */
    List<String> drafts;
    EditorActivity activity;
    /**
     * True when the markdown EditText is the active editor; this decides which draft kind a tap
     * may insert.
     */
    boolean markdownMode;
    WebView webView;
    EditText editText;
    /**
     * Dialog that hosts this list; it is cancelled after a draft is inserted.
     */
    MaterialDialog host;
    
    public DraftListAdapter(EditorActivity activity, WebView webView, EditText editText, boolean markdownMode, MaterialDialog host)
    {
        super();
        this.activity = activity;
        this.webView = webView;
        this.editText = editText;
        this.markdownMode = markdownMode;
        this.host = host;
        loadDrafts();
    }

    private void loadDrafts()
    {
        DraftStore store = DraftStore.getInstance();
        this.drafts = store.getDrafts();
    }

    @Override
    public int getItemCount()
    {
        // Guards against a missing list, so an empty or unread store shows zero rows instead of
        // throwing.
        if(drafts == null)
        {
            return 0;
        }
        return drafts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        if(holder instanceof DraftViewHolder)
        {
            DraftViewHolder dHolder = (DraftViewHolder) holder;
            dHolder.deleteButton.setOnClickListener(new ClickListener()
            {
                @Override
                public void onClicked(View v)
                {
                    MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(activity);
                    builder
                            .content(R.string.confirm_action)
                            .positiveText(R.string.delete)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which)
                                {
                                    // Deletes by position in the store and then reloads
                                    // everything, so rows bound afterwards match the persisted
                                    // order.
                                    DraftStore.getInstance().removeDraft(position);
                                    refresh();
                                }
                            })
                            .negativeText(R.string.cancel);
                    UiHelper.showFullscreenDialog(builder.build());
                }
                
            });
            
            final String draftText = drafts.get(position);
            // Fancy drafts are stored with the prefix marker; this one flag picks the icon, the
            // preview text and which editor a tap may fill.
            final boolean fancy = DraftStore.isFancyDraft(draftText);
            
            if (fancy)
            {
                dHolder.typeIcon.setImageResource(R.drawable.fpe);
            }
            else
            {
                dHolder.typeIcon.setImageResource(R.drawable.markdown);
            }

            if(fancy)
            {
                // The marker is stripped and the stored HTML is reduced to its text, so
                // "<b>Hello</b>" previews as "Hello".
                String croppedText = DraftStore.extractDraftText(draftText);
                String plain = Jsoup.parse(croppedText).text();
                dHolder.textView.setText(plain);
            }
            else
            {
                // Markdown drafts are stored without a prefix, so the stored string is shown as it
                // is.
                dHolder.textView.setText(draftText);
            }
            
            dHolder.textView.setOnClickListener(new ClickListener()
            {
                @Override
                public void onClicked(View v)
                {
                    if(fancy)
                    {
                        // A fancy draft can't go into the markdown field; only a toast appears and
                        // the dialog stays open.
                        if(markdownMode)
                        {
                            UiHelper.showShortToastRes(R.string.error_fancy_draft_in_markdown_editor, 2);
                        }
                        else
                        {
                            // pasting fancy in editor
                            final RichEditor editor = activity.getEditor();
                            if (editor != null && webView != null)
                            {
                                // setHtml is deferred through the WebView's message queue, so it
                                // runs after the work already queued there.
                                webView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        editor
                                                .setHtml(DraftStore.extractDraftText(draftText));
                                    }
                                });
                            }
                            // The dialog closes even when no editor or WebView was available to
                            // receive the draft.
                            UiHelper.cancelDialog(host);
                        }
                    }
                    else
                    {
                        if(markdownMode)
                        {
                            EditorToolbar.insertAtCursor(editText, drafts.get(position));
                            UiHelper.cancelDialog(host);
                        }
                        else
                        {
                            // A markdown draft is refused in the rich editor, and the dialog stays
                            // open.
                            UiHelper.showShortToastRes(R.string.error_markdown_draft_in_fancy_editor, 2);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Re-reads the store and redraws every row, so positions captured by earlier bindings are
     * bound again.
     */
    public void refresh()
    {
        loadDrafts();
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so that the layout's params apply.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.draft_item_layout, parent, false);
        return new DraftViewHolder(itemView);
    }

}
