/*
 * Drives the sidebar's RecyclerView list. It takes the rows built by SidebarItemsBuilder and
 * offers operations that find a row by its kind and then select, expand or rebind it. refresh()
 * swaps in a freshly rebuilt list from the builder singleton. updateWarningItem inserts or removes
 * a purchase-details warning card at position 0. setSpacerHeight sizes the first scrollable footer
 * divider so it fills the space left below a given row, measuring only after a post to the view.
 * The lookups scan getCurrentItems() linearly and act on the first match only.
 */
package app.sidebar2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import o.o.joey.MyApplication;
import o.o.joey.R;

import app.drawer.DividerItem;
import app.drawer.DrawerTopItem;
import app.drawer.NavigationDrawer;
import app.drawer.TutorialItem;
import app.link.LinkHandler;
import app.prefs.StatePrefs;
import app.util5.AppUtils;
import app.util5.DisplayUtils;
import app.util5.RemoteConfig;
import app.util5.ResourceUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import org.apache.commons.lang3.StringUtils;

public class SidebarAdapter extends FlexibleAdapter<AbstractFlexibleItem>{
    public SidebarAdapter(List<AbstractFlexibleItem> items){
        super(items);
        initState();
    }

    private void initState(){
    }

    /**
     * Returns the free height left in the parent below the row at position, treating every row as
     * drawer_item_height tall. With 48 px rows, position 4 ends at 240, so a 1000 px parent leaves
     * 760. Returns 0 when getRecyclerView() or its parent is null, or when the rows already reach the parent's
     * height.
     */
    private long getBottomPadding(int position){
        // Without an attached RecyclerView or a parent there is no height to measure, so the
        // padding falls back to 0.
        if(getRecyclerView() != null && getRecyclerView().getParent() != null){
            // The row count times the row height is truncated toward zero only after multiplying,
            // so fractional heights add up before the cast to long.
            long itemStart = (long) ((position + 1) * ResourceUtils.getDimension(MyApplication.getInstance(), R.dimen.drawer_item_height));
            long parentHeight = ((ViewGroup) getRecyclerView().getParent()).getHeight();
            if(parentHeight > itemStart){
                return parentHeight - itemStart;
            }
        }
        return 0;
    }

    /**
     * Needs the divider to be the first scrollable footer. If the view is missing, the footer list
     * is null or empty, or the first footer is some other item, nothing changes.
     */
    public void setSpacerHeight(final int position){
        final View v = getRecyclerView();

        if(v == null){
            return;
        }

        final List<AbstractFlexibleItem> items = getScrollableFooters();
        if(items == null || items.isEmpty()){
            return;
        }

        final AbstractFlexibleItem first = items.get(0);
        if(first instanceof DividerItem){
            // Posting defers the work to the view's message queue, so the parent's height is read
            // on a later UI pass rather than inside this call, when layout may not have run yet.
            v.post(new Runnable() {
                @Override
                public void run() {
                    DividerItem div = (DividerItem) first;
                    // One dp is taken off the free space and the result is clamped at 0. For
                    // example, 760 px free at 3 px per dp gives a 757 px divider, while 2 px free
                    // gives 0.
                    div.setHeight((int) Math.max(getBottomPadding(position) - DisplayUtils.dpToPx(1), 0));

                    // Rebinding the last adapter position lets the row show its new height. An
                    // empty adapter gives lastIndex -1, which skips the notify.
                    int lastIndex = getItemCount()-1;
                    if(lastIndex >= 0){
                        notifyItemChanged(lastIndex);
                    }
                }
            });
        }
    }

    /**
     * Selects the donate row, then expands the accounts header and rebinds it. Each step quietly
     * does nothing when its row is absent.
     */
    public void showDonate(){
        selectItemByType(NavigationDrawer.NavigationItem.donate);
        updateAccountItem();
    }

    /**
     * Drops the builder's cached list and rebuilds it, so every login, preference and tutorial
     * check runs again before the new rows go to updateDataSet.
     */
    public void refresh(){
        updateDataSet(SidebarItemsBuilder.getInstance().reload());
    }

    /**
     * Scans for the first NavigationDrawer row whose navigation item equals type and ignores later
     * matches. With no match, the selection is left untouched.
     */
    private void selectItemByType(NavigationDrawer.NavigationItem type){
        List<AbstractFlexibleItem> items = getCurrentItems();

        int selectIndex = -1;

        if(items != null && !items.isEmpty()){
            for(int i =0;i < items.size();i ++){
                AbstractFlexibleItem item = items.get(i);
                if(item instanceof NavigationDrawer){
                    NavigationDrawer d = (NavigationDrawer) item;
                    if(d.getNavigationItem() == type){
                        selectIndex = i;
                        break;
                    }
                }
            }
        }

        if(selectIndex >= 0){
            // The single found index is wrapped in a mutable ArrayList for selectPositions.
            selectPositions(new ArrayList<>(Arrays.asList(selectIndex)));
        }
    }

    /**
     * Marks only the first DrawerTopItem expanded and notifies that position, so the header is
     * redrawn with its new state.
     */
    private void updateAccountItem(){
        List<AbstractFlexibleItem> items = getCurrentItems();

        int selectIndex = -1;

        if(items != null && !items.isEmpty()){
            for(int i =0;i < items.size();i ++){
                AbstractFlexibleItem item = items.get(i);
                if(item instanceof DrawerTopItem){
                    DrawerTopItem d = (DrawerTopItem) item;
                    d.markExpanded();
                    selectIndex = i;
                    break;
                }
            }
        }

        if(selectIndex >= 0){
            notifyItemChanged(selectIndex);
        }
    }

    /**
     * Selects the first TutorialItem of any kind, not only the purchase warning. If another
     * tutorial card sits above the warning, that card takes the selection.
     */
    public void selectWarningItem(){
        List<AbstractFlexibleItem> items = getCurrentItems();

        int selectIndex = -1;

        if(items != null && !items.isEmpty()){
            for(int i =0;i < items.size();i ++){
                AbstractFlexibleItem item = items.get(i);
                if(item instanceof TutorialItem){
                    selectIndex = i;
                    break;
                }
            }
        }

        if(selectIndex >= 0){
            selectPositions(new ArrayList<>(Arrays.asList(selectIndex)));
        }
    }

    public void updateWarningItem(boolean show){
        // Any Throwable raised inside, whether from getItem(0) or from adding or removing items,
        // is caught and dropped, so callers never see a failure.
        try {
            // show adds the warning at the top unless position 0 already holds a TutorialItem with
            // the same content text, so repeated calls do not stack copies. A matching card lower
            // down is not checked.
            if(show){
                // check if the first item is already a warning
                boolean add = true;
                if(getItem(0) instanceof TutorialItem){
                    add = !StringUtils.equals(((TutorialItem)getItem(0))
                            .getContent(), AppUtils.getString2(R.string.trouble_getting_purchase_details_warning));
                }

                if(add){
                    // Both buttons copy the current getLtiefsadfpdfpsc value into
                    // setLtiefsadfpdfpscfwemws. The first button also opens the getTgpdtu URL, but
                    // it does all of this only when a current activity exists.
                    TutorialItem tutorial = new TutorialItem(null, AppUtils.getString2(R.string.important_tutorial_title),
                            AppUtils.getString2(R.string.trouble_getting_purchase_details_warning), AppUtils.getString2(R.string.how_to_fix), new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = MyApplication.getCurrentActivity();
                            if(activity != null){
                                String url = RemoteConfig.getInstance().getTgpdtu();
                                LinkHandler.openLink(activity, url, url, null, true, false);
                                StatePrefs.getInstance().setLtiefsadfpdfpscfwemws(StatePrefs.getInstance().getLtiefsadfpdfpsc());
                            }
                        }
                    }, false, AppUtils.getString2(R.string.dismiss), new Runnable() {
                        @Override
                        public void run() {
                            StatePrefs.getInstance().setLtiefsadfpdfpscfwemws(StatePrefs.getInstance().getLtiefsadfpdfpsc());
                        }
                    });
                    addItem(0, tutorial);
                }

            } else {
                // check if the first item is a warning and remove it if it is
                AbstractFlexibleItem item = getItem(0);
                // Removal looks only at position 0, and only when its content equals the warning
                // string, so other tutorial cards stay.
                if(item instanceof TutorialItem){
                    boolean remove = StringUtils.equals(((TutorialItem)item)
                            .getContent(), AppUtils.getString2(R.string.trouble_getting_purchase_details_warning));
                    if(remove){
                        removeItem(0);
                    }
                }
            }
        } catch (Throwable e){

        }
    }

}
