/*
 * Search page for one trend, titled by the label passed in its arguments, that searches by
 * relevance over all time and hides the menu items that would change the search. It adds a report
 * item to the options menu that opens a report message naming the label.
 */
package app.search;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import o.o.joey.R;
import report.ReportUtils;
import search.SearchBaseFragment;
import app.util5.AppUtils;
import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.TimePeriod;

public class TrendReportFragment extends SearchBaseFragment {
    /**
     * Null when the fragment has no arguments; empty when the arguments lack EXTRA_LABEL.
     */
    String label;

    private void showReportDialog() {
        ReportUtils.messageReport(
                getContext(),
                false,
                AppUtils.getFormattedString(R.string.report_trend_msg, label));
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        label = args.getString("EXTRA_LABEL", "");
    }

    @Override
    protected void applyDefaults() {
        super.applyDefaults();
        // Set here because the sort and time period menu items are hidden, so the user has no way
        // to change them.
        sortOrder = SearchSort.RELEVANCE;
        timePeriod = TimePeriod.ALL;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Several pages can share one options menu; checking isShownPage keeps a hidden page from
        // opening the report as well.
        if (isShownPage() && item.getItemId() == R.id.report_trend && isShownPage()) {
            showReportDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu persists between prepare calls, so the item is added only once instead of once
        // per call.
        if (menu.findItem(R.id.report_trend) == null) {
            MenuItem item = menu.add(0, R.id.report_trend, 0, R.string.report_trend);
            item.setIcon(R.drawable.flag_outline);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        super.onPrepareOptionsMenu(menu);
        MenuItem editSearch = menu.findItem(R.id.editSearch);
        if (editSearch != null) {
            editSearch.setVisible(false);
        }

        MenuItem timePeriod = menu.findItem(R.id.timePeriod);
        if (timePeriod != null) {
            timePeriod.setVisible(false);
        }

        MenuItem sort = menu.findItem(R.id.sortBy);
        if (sort != null) {
            sort.setVisible(false);
        }
    }

    @Override
    protected void updateTitle() {
        if (!isShownPage()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity a = (AppCompatActivity) activity;

            if (a.getSupportActionBar() == null) {
                return;
            }
            a.getSupportActionBar().setTitle(label);
        }
    }
}
