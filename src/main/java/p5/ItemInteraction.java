package p5;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Callbacks for touches on the items of a list.
 */
public class ItemInteraction {

    public interface OnItemLongClickListener extends FlexibleAdapter.OnItemLongClickListener {
        /**
         * Returns true when the long click was consumed.
         */
        boolean onItemLongClick(View view, int position);
    }
}
