/*
 * Shows one row per variant of a single font family; each row previews the variant in a WebView
 * and has a select image. Binding hands FontItemBinder a sample id and a style-name preview text.
 * Tapping select starts a FontDownloadTask for that variant's file on the shared executor, then
 * dismisses the dialog last passed to setDialog.
 */
package fonts;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui3.ClickListener;
import app.util5.ThreadHelper;
import app.util5.UiHelper;

import joey.jacksonModels.FontFamily;

import o.o.joey.R;

import java.util.concurrent.Executor;

public class FontVariantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    FontFamily family;
    Context context;
    FontDownloadTask.DownloadCallback listener;
    Dialog dialog;
    /**
     * Static, so every adapter instance queues its downloads on the same ThreadHelper executor.
     */
    private static Executor executor = ThreadHelper.taskExecutor;

    public FontVariantAdapter(FontFamily family, Context context, FontDownloadTask.DownloadCallback listener) {
        this.family = family;
        this.context = context;
        this.listener = listener;
    }


    /**
     * Runs on every bind because holders are recycled; each call replaces the listener, so a tap
     * always downloads the variant the row now shows, looked up by that variant key in the
     * family's file map.
     */
    private void bindSelectClick(final FontViewHolder2 holder, final String key) {
        holder.selectImage.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                new FontDownloadTask(context, family.getFiles().get(key), FontUtils.getFontDir(context), FontUtils.getFontFileName(family, key), family.getLastModified(), listener).executeOnExecutor(executor);
                UiHelper.dismissDialog(dialog);
            }
        });
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        // A null family or variant list gives zero rows, so onBindViewHolder is never reached
        // without them.
        if (family != null && family.getVariants() != null) {
            return family.getVariants().size();
        }else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FontViewHolder2) {
            FontViewHolder2 holder2 = (FontViewHolder2) holder;
            // For example, family "Sample" and variant "italic" give the id "Sample:italic".
            String sampleId = family.getFamily() + ":"+family.getVariants().get(position);
            String previewText = FontUtils.getStyleName(family.getVariants().get(position));
            FontItemBinder.loadPreview(holder2.previewWebView, sampleId, FontItemBinder.currentTextColorRgb(), previewText);
            bindSelectClick(holder2, family.getVariants().get(position));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.font_variant_layout, parent, false);
        return new FontViewHolder2(view);
    }
}
