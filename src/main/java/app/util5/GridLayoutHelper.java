/*
 * Sizes a vertical staggered grid for lists. Column counts come from AppSettings for the current
 * orientation, spacing and item width depend on the card style, and default counts compare the
 * screen size with a 320dp column. createLayoutManager and createItemDecoration build the
 * RecyclerView parts. restoreScrollPosition swaps in a fresh layout manager and scrolls back near
 * the earlier position.
 */
package app.util5;

import android.content.res.Configuration;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManagerWrapper;

import app.presenter.SubmissionContext;
import app.settings.AppSettings;
import app.ui3.StaggeredSpacingDecoration;
import o.o.joey.MyApplication;
import o.o.joey.R;

public class GridLayoutHelper
{
    private static int getColumnWidth()
    {
        return DisplayUtils.dpToPx(320);
    }

    public static boolean isStaggeredEnabled()
    {
        return true;
    }


    public static int getDefaultLandscapeColumnCount()
    {
        // Example: a phone whose longer side is 2000px, at density 2.625, has a column of 840px.
        // 2000/840 = 2, so the result is max(2, 2) = 2; a tablet never gets fewer than 3.
        return Math.max(DisplayUtils.isTablet() ? 3 : 2, DisplayUtils.getLargerScreenDimension() / getColumnWidth());
    }

    public static int getDefaultPortraitColumnCount()
    {
        // The portrait floor is 1 on phones and 2 on tablets. Integer division truncates, so
        // 1080/840 gives 1.
        return Math.max(DisplayUtils.isTablet() ? 2 : 1, DisplayUtils.getSmallerScreenDimension() / getColumnWidth());
    }

    public static RecyclerView.ItemDecoration createItemDecoration()
    {
        return new StaggeredSpacingDecoration(getItemSpacing());
    }


    public static RecyclerView.LayoutManager createLayoutManager()
    {
        // The span count is read for the orientation at creation time, so a manager created before
        // a rotation keeps the old count.
        return new StaggeredGridLayoutManagerWrapper(getOrientationLayout(), StaggeredGridLayoutManager.VERTICAL);
    }



    public static int getLargeSpanCount()
    {
        return 5;
    }

    public static int getSmallSpanCount()
    {
        return 4;
    }

    public static int getOrientationLayout()
    {
        Configuration config = MyApplication.getInstance().getResources().getConfiguration();
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // The stored setting is returned as is, with no minimum applied here, and getItemWidth
            // divides by this value.
            return AppSettings.portraitColumnCount;
        }
        else
        {
            return AppSettings.landscapeColumnCount;
        }
    }

    private static int getItemSpacing()
    {
        switch(AppSettings.cardViewType)
        {
            case RETRO_CARD:
                // Card styles yield their horizontal margin negated, while compact and list yield
                // a positive gap of 2dp or 4dp.
                return -(int) ResourceUtils.getDimension(MyApplication.getInstance(), R.dimen.retro_cardView_horizontal_margin);
            case CARD:
                return -(int) ResourceUtils.getDimension(MyApplication.getInstance(), R.dimen.cardView_horizontal_margin);
            case COMPACT:
                return DisplayUtils.dpToPx(2);
            case LIST:
                return DisplayUtils.dpToPx(4);
            default:
                return 0;
        }
    }

    public static int getItemWidth(SubmissionContext subContext)
    {
        int count;
        int itemWidth;
        count = GridLayoutHelper.getOrientationLayout();
        int screenWidth = DisplayUtils.getScreenWidth();
        // Comment screens use the full screen width whatever the column count.
        if(SubmissionContext.isCommentScreen(subContext))
        {
            return screenWidth;
        }
        else
        {
            int px = getItemSpacing();
            switch(AppSettings.cardViewType)
            {
                case RETRO_CARD:
                    px = (int) ResourceUtils.getDimension(MyApplication.getInstance(), R.dimen.retro_cardView_horizontal_margin);
                    // Card widths subtract a margin for count+1 gaps, one on each side of every
                    // column. Example: a width of 1080, 2 columns and a 12px margin give
                    // (1080-36)/2 = 522.
                    itemWidth = (screenWidth - ((count + 1) * px)) / count;
                    break;
                case CARD:
                    px = (int) ResourceUtils.getDimension(MyApplication.getInstance(), R.dimen.cardView_horizontal_margin);
                    itemWidth = (screenWidth - ((count + 1) * px)) / count;
                    break;
                case COMPACT:
                case LIST:
                    // Compact and list subtract only the count-1 gaps between columns. Example:
                    // 1080px, 3 columns and 2dp at density 3 (6px) give (1080-12)/3 = 356.
                    itemWidth = (screenWidth - ((count - 1) * px)) / count;
                    break;
                default:
                    itemWidth = screenWidth / count;
                    break;
            }
        }
        return itemWidth;
    }

    public static void restoreScrollPosition(RecyclerView recyclerView)
    {
        if(recyclerView == null)
        {
            return;
        }
        // Only StaggeredGridLayoutManager is handled; with any other manager the view is left
        // unchanged.
        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
        {
            // Visible positions are read before the manager is replaced, because the new manager
            // has no layout yet.
            int[] firstPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
            int[] lastPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
            recyclerView.setLayoutManager(GridLayoutHelper.createLayoutManager());
            int restorePosition = -1;
            if(firstPositions != null && firstPositions.length > 0)
            {
                restorePosition = 0;
                // The first span whose position minus its index is positive gives the restore
                // point. For example, {5, 6} gives 5. If none qualifies, the list stays at 0.
                for(int i = 0; i < firstPositions.length; i++)
                {
                    if(firstPositions[i] > 0)
                    {
                        int coveredSpace = firstPositions[i] - i;
                        if(coveredSpace > 0)
                        {
                            restorePosition = firstPositions[i] - i;
                            break;
                        }
                    }
                }
            }
            // If the first array is empty, the first entry of the second array is used. If both
            // arrays are empty, the value stays -1.
            if (restorePosition < 0)
            {
                if (lastPositions != null && lastPositions.length > 0)
                {
                    restorePosition = lastPositions[0];
                }
            }
            // Setting the same adapter again makes the new layout manager bind all items from
            // scratch before the scroll.
            recyclerView.setAdapter(recyclerView.getAdapter());
            recyclerView.scrollToPosition(restorePosition);
        }
    }
}
