/*
 * Holds one friend row's name text and two buttons, looked up once by id when the holder is
 * created so each bind can reuse them.
 */
package friends;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

class FriendViewHolder extends RecyclerView.ViewHolder {


    public final TextView userName;
    public final ImageView messageButton;
    public final ImageView removeButton;

    public FriendViewHolder(View itemView) {

        super(itemView);
        userName = itemView.findViewById(R.id.friend_userName);
        messageButton = itemView.findViewById(R.id.message_friend);
        removeButton = itemView.findViewById(R.id.remove_friend);
    }
}
