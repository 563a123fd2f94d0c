/*
 * Holds the views of one sub_edit_item row, found once with findViewById so binding does not
 * search again. SubEditAdapter reads these package-private fields directly when it binds a row.
 */
package app.subedit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

public class SubEditViewHolder extends RecyclerView.ViewHolder {
    final TextView nameView;
    final ImageView bookmarkView;
    final ImageView subscriptionView;
    final ImageView removeView;
    final ImageView hideView;
    final ImageView pinView;
    final ImageView dragHandleView;

        public SubEditViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.sub_name_textView);
            bookmarkView = (ImageView) v.findViewById(R.id.bookmark_imageView);
            subscriptionView = (ImageView) v.findViewById(R.id.subscription_imageView);
            // Used as the remove button for special subs only; bindItemViews hides it for every
            // other name.
            removeView = (ImageView) v.findViewById(R.id.remove_sub);
            hideView = (ImageView) v.findViewById(R.id.hide_imageView);
            pinView = (ImageView) v.findViewById(R.id.pin);
            dragHandleView = (ImageView) v.findViewById(R.id.drag_handle);
        }
    }
