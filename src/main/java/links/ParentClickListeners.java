package links;

import android.view.View;

/**
 * Returns listeners that pass a child view's click or long click on to its direct parent, so the
 * child acts like a tap on its container. Exceptions from the parent's handlers are swallowed. A
 * long click returns the parent's result, or false.
 */
public class ParentClickListeners {

    public static View.OnClickListener parentClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) v.getParent();
                if(parent != null) {
                    try {
                        parent.callOnClick();
                    } catch (Exception e) {}
                }
            }
        };
    }


    public static View.OnLongClickListener parentLongClickListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View parent = (View) v.getParent();
                if(parent != null) {
                    try {
                       return parent.performLongClick();
                    } catch (Exception e) {};
                }
                return false;
            }
        };
    }
}
