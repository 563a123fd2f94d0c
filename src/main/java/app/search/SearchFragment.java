/*
 * Category search pages whose sort and time period stay in step across all pages. Each page
 * registers with SearchOptionsHolder when its defaults are applied and takes the current shared
 * values. A change made on one page goes to the holder, which calls setSort or setTimePeriod on
 * every registered page so that each one reloads.
 */
package app.search;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.TimePeriod;
import o.o.joey.R;
import search.SearchBaseFragment;

/**
 * Search fragment that hides the edit search menu item and shares its sort and time period
 * with the other fragments through SearchOptionsHolder.
 */
public class SearchFragment extends SearchBaseFragment {
    @Override
    protected void applyDefaults() {
        super.applyDefaults();
        SearchOptionsHolder.getInstance().registerFragment(this);
        sortOrder = SearchOptionsHolder.getInstance().getSort();
        timePeriod = SearchOptionsHolder.getInstance().getTimePeriod();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem editSearch = menu.findItem(R.id.editSearch);
        if (editSearch != null) {
            editSearch.setVisible(false);
        }
    }

    @Override
    protected void onSortChanged() {
        // The holder calls setSort back on this page as well, which reloads it; setSort does not
        // call onSortChanged, so the change does not loop back into the holder.
        SearchOptionsHolder.getInstance().setSort(sortOrder);
    }

    @Override
    protected void onTimePeriodChanged() {
        SearchOptionsHolder.getInstance().setTimePeriod(timePeriod);
    }

    @Override
    protected void updateTitle() {
        // Only the visible page sets the title, so other pages do not overwrite the action bar
        // with their own subreddit.
        if (!isShownPage() ) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity a = (AppCompatActivity) activity;

            if (a.getSupportActionBar() == null) {
                return;
            }
            a.getSupportActionBar().setTitle(subreddit);
            super.updateSubtitle();
        }
    }

    public void setSort(SearchSort sort) {
        this.sortOrder = sort;
        reloadResults();
    }

    public void setTimePeriod(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
        reloadResults();
    }
}
