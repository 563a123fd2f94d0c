/*
 * Holds a recents row's text view and delete button, found once per row view.
 */
package app.recents;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.FontPrefs;

import o.o.joey.R;

public class RecentsViewHolder extends RecyclerView.ViewHolder {

    public final TextView text;
    public final ImageView deleteButton;

    public RecentsViewHolder(final View itemView) {
        super(itemView);

        text = (TextView) itemView.findViewById(R.id.recents_textView);
        // Sets the comment typeface for the whole row; the adapter later spans the title part with
        // the title typeface.
        text.setTypeface(FontPrefs.getInstance().getCommentTypeface().getTypeface());
        deleteButton = (ImageView) itemView.findViewById(R.id.recents_delete);
    }
}
