/*
 * Looks up the title, description and retry button once so that ErrorStateBinder can fill them.
 * The fields are public and mutable, and an id missing from the layout leaves its field null.
 */
package app.comments2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

public class ErrorViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView descriptionView;
    public Button retryButton;

    public ErrorViewHolder(View view) {
        super(view);

        titleView = (TextView) view.findViewById(R.id.title);
        descriptionView = (TextView) view.findViewById(R.id.description);
        retryButton = (Button) view.findViewById(R.id.retryButton);
    }

}
