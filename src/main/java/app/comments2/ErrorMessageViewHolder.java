/*
 * Holds the message text, image and retry button of an error row. ErrorViewFactory returns this
 * holder type, and StatusAdapter customises it when binding.
 */
package app.comments2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

public class ErrorMessageViewHolder extends RecyclerView.ViewHolder {
    public final TextView messageView;
    public final ImageView imageView;
    public final Button retryButton;

    public ErrorMessageViewHolder(View view) {
        super(view);

        // findViewById returns null for any id missing from the inflated layout, leaving that
        // field null.
        messageView = (TextView) view.findViewById(R.id.error_message_textView);
        retryButton = (Button) view.findViewById(R.id.retryButton);
        imageView = (ImageView) view.findViewById(R.id.imageView);
    }
}
