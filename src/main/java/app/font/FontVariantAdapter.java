/*
 * Shows one RecyclerView row per variant of a font family, each previewing the variant in its own
 * style. Tapping a row starts a FontChooserCallbacks task on a shared executor. The task gets the
 * variant's URL, the font store, the font URL, the family's downloadable flag and the caller's
 * listener. The tap then dismisses the dialog given through setDialog.
 */
package app.font;

import fonts.FontUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Executor;

import joey.jacksonModels.FontFamily;

import o.o.joey.R;

import app.ui3.ClickListener;

import app.core.DialogUtils;
import app.util5.ThreadHelper;

public class FontVariantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    FontFamily family;
    FontChooserCallbacks.FontSelectListener callback;
    Dialog dialog;
    /**
     * Static, so every adapter instance submits its tasks to the same ThreadHelper.taskExecutor.
     */
    private static Executor executor= ThreadHelper.taskExecutor;

    public FontVariantAdapter(FontFamily family, Context context, FontChooserCallbacks.FontSelectListener callback) {
        this.family = family;
        this.context = context;
        this.callback = callback;
    }

    static Executor getExecutor(){
        return executor;
    }

    private void setupClick(FontVariantHolder holder, final String variant) {
        holder.container.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                new FontChooserCallbacks(context, family.getVariantUrls().get(variant), FontUtils.getStore(context),
                        FontUtils.getFontUrl(family, variant), family.isDownloadable(), callback)
                        .executeOnExecutor(getExecutor());
                // The task is started before the dialog is dismissed; if setDialog was never
                // called, dismissDialog receives null.
                DialogUtils.dismissDialog(dialog);
            }
        });
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        // A missing family or variant list yields zero rows instead of a NullPointerException from
        // size().
        if (family != null && family.getVariants() != null)
            return family.getVariants().size();
        else return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FontVariantHolder) {
            FontVariantHolder viewHolder = (FontVariantHolder) holder;
            // The preview key joins family and variant with a colon; for example, family "Roboto"
            // and variant "700" give "Roboto:700".
            String name = family.getFamily() + ":" + family.getVariants().get(position);
            String style = FontUtils.getFileName(family.getVariants().get(position));
            FontPreviewer.apply(viewHolder.previewText, name, FontPreviewer.getDefault(), style);
            setupClick(viewHolder, family.getVariants().get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_variant_layout, parent, false);
        return new FontVariantHolder(view);
    }
}
