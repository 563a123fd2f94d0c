/*
 * Narrows the base search fragment to a fixed view: sort NEW over a WEEK period, with the edit,
 * time-period and sort menu items hidden, no title or subtitle, and the activity's FAB kept
 * hidden. It overrides the base class's hooks, so the base lifecycle still drives the search.
 */
package search;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.github.clans.fab.FloatingActionButton;

import o.o.joey.R;
import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.SubmissionSearchPaginator;
import net.dean.jraw.paginators.TimePeriod;


public class SearchFabFragment extends SearchBaseFragment {
    protected FloatingActionButton fab;

    @Override
    protected void applyDefaults() {
        super.applyDefaults();
        // Set unconditionally after super, so sort and time period from the arguments are always
        // replaced.
        this.sortOrder = SearchSort.NEW;
        this.timePeriod = TimePeriod.WEEK;
        // When called from the base onCreateView the adapter already exists, so the notice is
        // enabled there.
        if (adapter != null) {
            adapter.enableLiveAmaNotice();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up in the host activity after super; it is hidden again each time the subtitle is
        // cleared.
        fab = getActivity().findViewById(R.id.fab);
        if (fab != null) {
            fab.hide(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem editSearch = menu.findItem(R.id.editSearch);
        if (editSearch != null) {
            editSearch.setVisible(false);
        }
        MenuItem timePeriod = menu.findItem(R.id.timePeriod);
        if (timePeriod != null) {
            timePeriod.setVisible(false);
        }
        MenuItem sortBy = menu.findItem(R.id.sortBy);
        if (sortBy != null) {
            sortBy.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // updateTitle does nothing here, so onShown calls updateSubtitle directly to clear the
        // subtitle.
        updateSubtitle();
    }

    @Override
    protected void updateSubtitle() {
        if (!isShownPage()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = ((AppCompatActivity) activity);
            compatActivity.getSupportActionBar().setSubtitle(null);
            if(fab != null){
                fab.hide(false);
            }
        }

    }

    /**
     * The empty override means the base title and subtitle writes never run from updateTitle,
     * whether called by onShown, onLoadFinished or reloadResults.
     */
    @Override
    protected void updateTitle() {
       // keep blank
    }
}
