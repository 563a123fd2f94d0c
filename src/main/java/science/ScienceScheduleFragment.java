/*
 * Shows upcoming scheduled posts scraped from the first HTML table of a fixed subreddit page.
 * onCreateView builds the list with a ScheduleAdapter over items and starts a load, and
 * swipe-to-refresh starts a forced one. ScheduleLoadTask downloads the page or reuses a static
 * copy, turns three-cell rows with future dates into LinkPreview items and hands them to
 * updateItems. A failure swaps in an ErrorAdapter whose retry action restores the schedule adapter
 * and forces a fresh fetch.
 */
package science;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util5.TimeUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import com.joestelmach.natty.DateGroup;
import com.joestelmach.natty.Parser;
import app.feed.ErrorAdapter;
import app.comments2.ScheduleAdapter;
import org.jsoup.select.Elements;
import v9.LinkPreview;
import app.accounts.AppInfo;
import org.jsoup.Jsoup;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

import org.jsoup.nodes.Element;

public class ScienceScheduleFragment extends androidx.fragment.app.VisibleFragment {
    RecyclerView recyclerView;
    ScheduleAdapter adapter;
    protected FloatingActionButton fab;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Kept even before the view exists, so onCreateView can build its adapter from results that
     * arrived earlier.
     */
    ArrayList<LinkPreview> items = new ArrayList<>();

    View rootView = null;

    private static final String url = "https://old.reddit.com/r/science/";
    /**
     * Static, so the downloaded page and its time stamp outlive each fragment and can be reused by
     * any later instance.
     */
    private static org.jsoup.nodes.Document cachedDocument;
    private static long lastLoadTime;

    ScheduleLoadTask loadTask = null;


    private void loadSchedule(boolean forceFetch) {
        // A refresh that arrives while a load is running is dropped, not queued; the running
        // task's onPostExecute still stops the spinner.
        if (DialogUtils.isRunning(loadTask)) {
            return;
        }

        loadTask = new ScheduleLoadTask(forceFetch);
        DialogUtils.execute(loadTask);
    }

    private void updateItems(ArrayList<LinkPreview> scheduleItems) {
        // The list object is replaced rather than added to; if the view is not built yet,
        // onCreateView picks up these items later.
        items = scheduleItems;
        if (adapter != null) {
            adapter.setItems(scheduleItems);
        }
    }

    private void clearActionBarTitle() {
        FragmentActivity activity = getActivity();

        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;

            appCompatActivity.getSupportActionBar().setSubtitle(null);
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        clearActionBarTitle();

        if (fab != null) {
            // The activity's button is hidden both here and when the activity is created, so it
            // stays hidden whenever this page shows.
            fab.hide(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        if (fab != null) {
            fab.hide(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built and no load is started.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.schedule_fragment_recycler_view, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManagerWrapper(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter =  new ScheduleAdapter(items, container.getContext(), getActivity());
        adapter.setSubredditName("science");
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.schedule_fragment_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { //when swipe refresh
                loadSchedule(true);
            }
        });
        DialogUtils2.styleSwipeRefresh(swipeRefresh);

        // Unforced, so opening the page again soon reuses the cached page instead of downloading
        // it.
        loadSchedule(false);

        return rootView;
    }


    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so no result reaches a destroyed
        // fragment.
        DialogUtils.cancelTask(loadTask);
        super.onDestroy();
    }

    class ScheduleLoadTask extends AsyncTask<Void, Void, ArrayList<LinkPreview>> {
        /**
         * When true, the page is downloaded even if the cached one is fresh; loadSchedule passes
         * its forceFetch value here.
         */
        boolean fromCache;
        /**
         * Each task starts from an empty list, so rows never pile up across refreshes.
         */
        ArrayList<LinkPreview> scheduleItems;

        public ScheduleLoadTask(boolean fromCache) {
            this.fromCache = fromCache;
            this.scheduleItems = new ArrayList<>();
        }

        @Override
        protected ArrayList<LinkPreview> doInBackground(Void... voids) {
            try {
                // The page is fetched again when forced, missing, or older than two hours.
                if (fromCache || cachedDocument == null || !TimeUtils.isWithin(lastLoadTime, 7200000L)) {
                    // A download that exceeds the 10000 ms timeout throws, and the Throwable
                    // branch below handles it.
                    cachedDocument = Jsoup.connect(url)
                            .userAgent(AppInfo.getUserAgent())
                            .timeout(10000)
                            .get();
                    // The time stamp is taken after the download ends, so the page's age counts
                    // from then.
                    lastLoadTime = System.currentTimeMillis();
                }

                // With no table or tbody, first() returns null and the next call throws
                // NullPointerException, which the first catch turns into the table-changed error
                // view.
                Element table = cachedDocument.getElementsByTag("table").first();
                Element tableBody = table.getElementsByTag("tbody").first();
                Elements tableRows = tableBody.select("tr");
                boolean foundRows = false;

                for (org.jsoup.nodes.Element row : tableRows) {
                    Elements tds = row.select("td");

                    // Only rows with three cells are read, as date, by and name (cells 0, 1, 2).
                    // Other rows are skipped; the error view shows only if no row has three cells.
                    if (tds.size() == 3) {
                        foundRows = true;
                        String dateStr = tds.get(0).text();

                        // Hyphens and commas become spaces and a fixed offset is appended for
                        // natty; for example, a cell "Jan-5, 3pm" becomes "Jan 5  3pm GMT-5:00".
                        dateStr = dateStr.replaceAll("-", " ");
                        dateStr = dateStr.replaceAll(",", " ");
                        dateStr = dateStr + " GMT-5:00";

                        Parser parser = new Parser();
                        List<DateGroup> parseResults = parser.parse(dateStr);

                        // If natty finds no date, get(0) throws IndexOutOfBoundsException, and the
                        // load ends in the Throwable branch with no items.
                        List<Date> dates = parseResults.get(0).getDates();

                        Date futuristicDate = dates.get(0);
                        Date now = new Date();
                        if (TimeUtils.daysBetween(futuristicDate, now) > 5) {
                            // more than 5 days off: move the date to the next year
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(futuristicDate);
                            cal.add(Calendar.YEAR, 1);
                            futuristicDate = cal.getTime();
                        }

                        // Past entries are skipped after the year shift, yet the row still counts
                        // as found, so a table of only past rows gives an empty list with no error
                        // view.
                        if (futuristicDate.before(now)) {
                            continue;
                        }

                        // The first link anywhere in the row becomes the item's only URI; a row
                        // with no link gives null instead of an array.
                        Element anchor = row.getElementsByTag("a").first();
                        String anchorHref = null;
                        if (anchor != null) {
                            anchorHref = anchor.attr("href").toString();
                        }

                        String nameStr = tds.get(2).text();
                        String byStr = tds.get(1).text();
                        Uri[] uris = null;
                        if (anchorHref != null) {
                            Uri uri = Uri.parse(anchorHref);
                            uris = new Uri[1];
                            uris[0] = uri;
                        }
                        // The constructor takes by, date, name and URIs in that order, which
                        // differs from the cell order.
                        LinkPreview scheduleItem = new LinkPreview(byStr, futuristicDate, nameStr, uris);
                        scheduleItems.add(scheduleItem);
                    } else if (!foundRows && row == tableRows.last()) {
                        // The retry puts the schedule adapter back before reloading, so the forced
                        // load's results appear in the list instead of behind the error view.
                        Runnable errorAction = new Runnable() {
                            @Override
                            public void run() {
                                if (recyclerView != null) {
                                    recyclerView.setAdapter(adapter);
                                }
                                loadSchedule(true);
                            }
                        };
                        final ErrorAdapter errorAdapter = new ErrorAdapter(errorAction);
                        errorAdapter.setMessage(getString(R.string.error_schedule_table_science_change));
                        errorAdapter.setImage(R.drawable.something_went_wrong);
                        if (recyclerView != null) {
                            // doInBackground runs off the UI thread, so the adapter swap is posted
                            // to the RecyclerView.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setAdapter(errorAdapter);
                                }
                            });
                        }
                    }
                }
            } catch (NullPointerException npe) {
                Runnable errorAction = new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
                        loadSchedule(true);
                    }
                };
                final ErrorAdapter errorAdapter = new ErrorAdapter(errorAction);
                errorAdapter.setMessage(getString(R.string.error_schedule_table_science_change));
                errorAdapter.setImage(R.drawable.something_went_wrong);
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(errorAdapter);
                        }
                    });
                }
            } catch (Throwable e) {
                // Other failures, such as network errors and timeouts, get an error view chosen by
                // the classified type instead of the fixed message.
                ErrorClassifier.ErrorType errorType = ErrorClassifier.classify(e);
                Runnable errorAction = new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
                        loadSchedule(true);
                    }
                };
                final ErrorAdapter errorAdapter = new ErrorAdapter(errorType, errorAction);
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(errorAdapter);
                        }
                    });
                }
            }

            // Returned in every case, including after an error, so onPostExecute always runs and
            // stops the spinner.
            return scheduleItems;
        }

        @Override
        protected void onPostExecute(ArrayList<LinkPreview> scheduleItems) {
            super.onPostExecute(scheduleItems);
            if (swipeRefresh != null) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
            // Called even with an empty list, which replaces any earlier results.
            updateItems(scheduleItems);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (swipeRefresh != null) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });
            }
        }
    }
}
