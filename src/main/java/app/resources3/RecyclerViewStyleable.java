/*
 * Pairs an array of attribute ids with named index constants that give each id's position in that
 * array.
 */
package app.resources3;

public final class RecyclerViewStyleable {
    /**
     * Positions 3 to 11 hold the same values as the AttrIds fields; reordering or inserting an
     * entry shifts positions, so every index constant below must be rechecked.
     */
    public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969383, 2130969847, 2130969999, 2130970011};
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    /**
     * For example RecyclerView_spanCount is 10, and RecyclerView[10] is 2130969999, the value of
     * AttrIds.spanCount.
     */
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;

    public RecyclerViewStyleable() {
    }
}
