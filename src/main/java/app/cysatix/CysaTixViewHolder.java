/*
 * Finds a chooser row's radio button and gap button once per inflated row. The radio button is
 * tinted here, so recycled rows keep the theme tint.
 */
package app.cysatix;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeTinter;

import o.o.joey.R;

public class CysaTixViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatRadioButton radioButton;
    public final Button gapButton;

    public CysaTixViewHolder(View v) {
        super(v);

        radioButton = v.findViewById(R.id.radio_button);
        ThemeTinter.tintRadioButton(radioButton);
        gapButton = v.findViewById(R.id.gap_textView);
    }
}
