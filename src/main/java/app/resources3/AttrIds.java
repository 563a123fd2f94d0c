/*
 * Holds integer attribute id constants as static fields; each value also appears in the
 * RecyclerViewStyleable.RecyclerView array, so changing an id here means changing it there too.
 */
package app.resources3;

public final class AttrIds {
    public static final int fastScrollEnabled = 2130969191;
    public static final int fastScrollHorizontalThumbDrawable = 2130969192;
    public static final int fastScrollHorizontalTrackDrawable = 2130969193;
    public static final int fastScrollVerticalThumbDrawable = 2130969194;
    public static final int fastScrollVerticalTrackDrawable = 2130969195;
    public static final int layoutManager = 2130969383;
    public static final int recyclerViewStyle = 2130969839;
    public static final int reverseLayout = 2130969847;
    public static final int spanCount = 2130969999;
    public static final int stackFromEnd = 2130970011;

    public AttrIds() {
    }
}
