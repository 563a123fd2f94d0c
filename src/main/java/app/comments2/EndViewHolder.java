/*
 * Footer row for the end of a list; if the layout has a text view, it shows the translated
 * no-more-contributions string.
 */
package app.comments2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.MenuReplacer;

import o.o.joey.R;

public class EndViewHolder extends RecyclerView.ViewHolder {
    public EndViewHolder(View view) {
        super(view);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        if (textView != null) {
            textView.setText(MenuReplacer.translateResId(R.string.no_more_contributions));
        }
    }
}
