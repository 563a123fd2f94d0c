/*
 * Holds the type icon, preview text and delete button of one draft row; they are looked up once at
 * inflation, so binding can reuse them.
 */
package app.drafts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

class DraftViewHolder extends RecyclerView.ViewHolder
{
    public final ImageView typeIcon;
    public final TextView textView;
    public final View deleteButton;
    
    public DraftViewHolder(View itemView)
    {
        super(itemView);
        typeIcon = (ImageView)itemView.findViewById(R.id.draftType);
        textView = (TextView)itemView.findViewById(R.id.draftTextView);
        deleteButton = itemView.findViewById(R.id.draftDelete);
    }
}
