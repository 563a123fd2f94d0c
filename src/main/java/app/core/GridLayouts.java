/*
 * Computes grid geometry for list screens: span counts from settings and orientation, spacing and
 * item widths from the current card view type, and a staggered grid layout manager built from
 * those. restoreScrollPosition swaps in a fresh layout manager while keeping roughly the same
 * items on screen. Spacing and item width switch on the same view-type ordinal, so a new view type
 * needs a case in both.
 */
package app.core;

import app.util5.DisplayUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManagerWrapper;

import app.presenter.SubmissionContext;
import app.settings.AppSettings;
import app.ui3.StaggeredSpacingDecoration;
import o.o.joey.MyApplication;
import o.o.joey.R;

public class GridLayouts {
    private static int getCardMinWidthPx() {
        return DisplayUtils.dpToPx(320);
    }

    public static int getGridColumns() {
        // At least 2 columns on phones and 3 on tablets, more only when the screen fits several
        // 320dp cards; a 1080px screen at density 3 has 960px cards, so 1080 / 960 = 1 and the
        // result is 2.
        return Math.max(DisplayUtils.isTablet() ? 3 : 2, DisplayUtils.getScreenWidth() / getCardMinWidthPx());
    }

    public static int getGridRows() {
        // Same rule for rows, with a floor of 1 on phones and 2 on tablets.
        return Math.max(DisplayUtils.isTablet() ? 2 : 1, DisplayUtils.getScreenHeight() / getCardMinWidthPx());
    }

    public static RecyclerView.ItemDecoration createItemDecoration() {
        return new StaggeredSpacingDecoration(getSpacingForViewType());
    }

    public static RecyclerView.LayoutManager createLayoutManager() {
        // The column count comes from the user's portrait or landscape setting, not from
        // getGridColumns.
        return new StaggeredGridLayoutManagerWrapper(getSpanCountForOrientation(), StaggeredGridLayoutManager.VERTICAL);
    }

    public static int getCardSpanCount() {
        return 5;
    }

    public static int getCompactSpanCount() {
        return 4;
    }

    public static int getSpanCountForOrientation() {
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT; every other value, including
        // undefined, uses the landscape setting.
        return MyApplication.getInstance().getResources().getConfiguration().orientation == 1
                ? AppSettings.portraitColumnCount
                : AppSettings.landscapeColumnCount;
    }

    // Spacing between grid items, chosen by the ordinal of the current view type
    private static int getSpacingForViewType() {
        // Types 0 and 3 return a negative card margin, types 1 and 2 a small positive gap, and any
        // other ordinal 0.
        switch (AppSettings.cardViewType.ordinal()) {
            case 0:
                return -(int) ResourceUtils.getDimension((MyApplication.getInstance()), R.dimen.cardView_horizontal_margin);
            case 1:
                return DisplayUtils.dpToPx(2);
            case 2:
                return DisplayUtils.dpToPx(4);
            case 3:
                return -(int) ResourceUtils.getDimension((MyApplication.getInstance()), R.dimen.retro_cardView_horizontal_margin);
        }
        return 0;
    }

    public static int getItemWidth(SubmissionContext listingUtils) {
        int spanCount = GridLayouts.getSpanCountForOrientation();
        int width = DisplayUtils.getScreenWidth();

        // The comment screen takes the full screen width regardless of column count.
        if (SubmissionContext.isCommentScreen(listingUtils)) {
            return width;
        }

        int spacing = getSpacingForViewType();
        // Types 1 and 2 subtract only the gaps between columns; types 0 and 3 replace the negative
        // spacing with the positive margin and subtract one per column plus one edge, e.g. two
        // columns, 1080px and a 12px margin give (1080 - 36) / 2 = 522.
        switch (AppSettings.cardViewType.ordinal()) {
            case 0:
                spacing = (int) ResourceUtils.getDimension((MyApplication.getInstance()), R.dimen.cardView_horizontal_margin);
                width -= (spanCount + 1) * spacing;
                break;
            case 1:
                width -= (spanCount - 1) * spacing;
                break;
            case 2:
                width -= (spanCount - 1) * spacing;
                break;
            case 3:
                spacing = (int) ResourceUtils.getDimension((MyApplication.getInstance()), R.dimen.retro_cardView_horizontal_margin);
                width -= (spanCount + 1) * spacing;
                break;
        }
        return width / spanCount;
    }

    public static void restoreScrollPosition(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            return;
        }
        // Visible positions must be read before the layout manager is replaced, since the new
        // manager has no laid-out items; each array holds one position per span.
        int[] firstVisiblePositionArr =
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPositions(null);
        int[] lastVisiblePositionArr =
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPositions(null);

        recyclerView.setLayoutManager(GridLayouts.createLayoutManager());

        //Save the position in the top left corner
        int scrollPosition = -1;

        if (firstVisiblePositionArr != null && firstVisiblePositionArr.length > 0) {
            scrollPosition = 0;
            for (int i = 0; i < firstVisiblePositionArr.length; i++) {
                int position = firstVisiblePositionArr[i];
                // Takes the first span whose position minus its span index is positive, e.g. [7,
                // 8] gives 7 and [0, 5] gives 4; if no span qualifies the result stays 0.
                if (position <= 0 || position - i <= 0) {
                    continue;
                }
                scrollPosition = position - i;
                break;
            }
        }

        // With no first positions, falls back to the first entry of the second array; if that is
        // also missing, the position stays -1.
        if (scrollPosition < 0 && lastVisiblePositionArr != null && lastVisiblePositionArr.length > 0) {
            scrollPosition = lastVisiblePositionArr[0];
        }
        // Setting the same adapter again discards the current item views so the new layout manager
        // lays them out afresh.
        recyclerView.setAdapter(recyclerView.getAdapter());
        recyclerView.scrollToPosition(scrollPosition);

    }

    public static boolean isStaggeredEnabled() {
        return true;
    }
}
