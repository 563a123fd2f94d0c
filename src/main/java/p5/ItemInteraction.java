package p5;

import android.view.View;

/**
 * Callbacks for touches on the items of a list.
 */
public class ItemInteraction {

    public interface OnItemLongClickListener {
        /**
         * Returns true when the long click was consumed.
         */
        boolean onItemLongClick(View view, int position);
    }
}
