/*
 * Holds one post style row's radio button and gap button, looked up by id in the inflated row; the
 * radio button is styled with ViewStyler here, so that happens once per holder, not on every bind.
 */
package cysatix;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

import styling.ViewStyler;

public class CysaTixViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatRadioButton radioButton;
    public final Button gapText;

    public CysaTixViewHolder(View itemView) {
        super(itemView);
        radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.radio_button);
        ViewStyler.styleCheckBox(radioButton, null);
        gapText = (Button) itemView.findViewById(R.id.gap_textView);
    }
}
