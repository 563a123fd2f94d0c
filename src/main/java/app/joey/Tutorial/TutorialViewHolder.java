/*
 * Holds the views of one tutorial card that TutorialBinder.bindTutorial fills. Each view is looked
 * up by id across the whole item view, so the ids must be present in the content that
 * createViewHolder inserts. The text view and buttons use custom snackbar ids.
 */
package app.joey.Tutorial;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

public class TutorialViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView textView;
    public final Button positiveButton;
    public final Button negativeButton;
    public final Button defaultButton;

    public TutorialViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.image_view);
        textView = (TextView) itemView.findViewById(R.id.custom_snackbar_textview);
        positiveButton = (Button) itemView.findViewById(R.id.custom_snackbar_action_positive);
        negativeButton = (Button) itemView.findViewById(R.id.custom_snackbar_action_negative);
        defaultButton = (Button) itemView.findViewById(R.id.custom_snackbar_action_default);

    }


}
