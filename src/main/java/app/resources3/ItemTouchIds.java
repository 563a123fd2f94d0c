/*
 * Holds a single static integer id constant; instances carry no state.
 */
package app.resources3;

public final class ItemTouchIds {
    public static final int item_touch_helper_previous_elevation = 2131362751;

    public ItemTouchIds() {
    }
}
