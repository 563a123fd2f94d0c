/*
 * Shows a list of flair templates in a MaterialDialog and reports the choice through
 * FlairListener. Tapping a row reports the template with null text. For text-editable templates,
 * when editing is allowed, an Edit button hands off to FlairEditClickListener. Its input dialog
 * later reports the same template with the typed text through FlairInputCallback. bindFlairText
 * renders one template as themed spans and can also be called on its own for any TextView.
 */
package app.presenter;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeCache;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.FlairTemplate;

import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;
import app.util5.ContributionSpans;
import app.util5.UiHelper;

public class FlairAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements com.afollestad.materialdialogs.internal.MDAdapter {
    /**
     * A separate copy of the given list; a null list leaves it empty, which gives zero rows.
     */
    List<FlairTemplate> flairs = new ArrayList<>();
    FlairListener listener;
    MaterialDialog dialog;
    /**
     * Defaults to true. When false, no row shows the Edit button, whatever the template allows.
     */
    private boolean editable = true;

    public interface FlairListener {
        void onFlairChanged(FlairTemplate flair, String text);
    }

    public FlairAdapter(List<FlairTemplate> flairs, FlairListener listener) {
        if (flairs != null) {
            this.flairs.addAll(flairs);
        }
        this.listener = listener;
    }

    public static void bindFlairText(TextView textView, FlairTemplate flair) {
        if (textView == null) return;
        // A null flair clears the view so text from a recycled row is not left behind.
        if (flair == null) {
            textView.setText("");
            return;
        }

        // The theme's highlight color is passed for both color arguments of buildFlairText.
        int flairColor = ThemeCache.getThemeForView(textView).getHighlightColor();
        SpannableStringBuilder flairText = ContributionSpans.buildFlairText(null, flair, flairColor, flairColor);
        flairText = ContributionSpans.replaceFlairSpans(flairText, null, textView.getContext(), textView);

        // A single leading space is placed before the flair spans.
        textView.setText(new SpannableStringBuilder(" ").append(flairText));
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return flairs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof OptionViewHolder)) return;

        final OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
        final FlairTemplate flair = flairs.get(position);
        bindFlairText(optionViewHolder.label, flair);

        // The else branch hides the button again because holders are recycled between rows.
        if (flair.isTextEditable() && editable) {
            optionViewHolder.actionButton.setVisibility(View.VISIBLE);
            optionViewHolder.actionButton.setText(R.string.edit);
            optionViewHolder.actionButton.setOnClickListener(new FlairEditClickListener(this, flair));
        } else {
            optionViewHolder.actionButton.setVisibility(View.GONE);
        }

        optionViewHolder.label.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Null text means the template is picked without custom text, while the edit path
                // passes the typed string instead.
                if (listener != null) listener.onFlairChanged(flair, null);
                UiHelper.dismissDialog(dialog);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());
        View view = inflator.inflate(R.layout.generic_dialog_item_chooser, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }
}
