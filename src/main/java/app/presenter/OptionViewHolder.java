/*
 * Holds the label and right-side button of one generic_dialog_item_chooser row for the copy and
 * flair adapters, which set the button's visibility again on every bind.
 */
package app.presenter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

class OptionViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final Button actionButton;

    public OptionViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.text_view);
        actionButton = itemView.findViewById(R.id.right_button);
    }
}
