/*
 * Shows upcoming scheduled AMA entries, scraped from a subreddit's HTML page, in a
 * swipe-to-refresh list. onCreateView builds the list and starts a ScheduleLoadTask, and a swipe
 * starts another one with a forced refresh; only one task runs at a time. The task downloads the
 * page or reuses the copy held in static fields shared by every instance. It reads the first
 * table's rows into LinkPreview items and hands them to setScheduleItems on the main thread. Parse
 * and network failures swap in an ErrorAdapter, whose retry restores the schedule adapter and
 * reloads from the network.
 */
package app.photoviewer;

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

import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

import app.util5.TimeUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.feed.ErrorAdapter;
import app.feed.ScheduleAdapter;
import v9.LinkPreview;
import app.dateparse.ParseResult;
import app.dateparse.DateParser;
import org.jsoup.select.Elements;
import org.jsoup.Jsoup;
import app.accounts.AppInfo;

public class ScheduleFragment extends androidx.fragment.app.VisibleFragment {
    /**
     * Static, so the last fetched page and its fetch time outlive the fragment and are shared by
     * all instances. The task reads and writes them through the static accessors below.
     */
    private static org.jsoup.nodes.Document cachedDocument;
    private static long cachedTime;
    RecyclerView recyclerView;
    ScheduleAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<LinkPreview> items = new ArrayList<>();
    View rootView = null;
    SwipeRefreshLayout swipeRefresh;
    Boolean refreshing = false;
    protected FloatingActionMenu fabMenu;
    ScheduleLoadTask loadTask = null;

    public ScheduleFragment() {

    }

    /**
     * A request made while a task is running is dropped, force flag included, so a swipe during a
     * load does not fetch again. A finished or cancelled task is replaced by a new one on the
     * shared thread pool.
     */
    private void startLoading(boolean forceRefresh) {
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask = new ScheduleLoadTask(this, forceRefresh);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    }

    private void hideActionBarTitle() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && fragmentActivity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
            appCompatActivity.getSupportActionBar().setSubtitle(null);
        }
    }

    @Override
    protected void showPage() {
        super.showPage();
        hideActionBarTitle();
        if (fabMenu != null) {
            fabMenu.close(false);
        }
    }

    /**
     * The list passed in becomes the fragment's own. If onCreateView has not yet built the
     * adapter, the list is only stored, and the adapter is created from it later.
     */
    public void setScheduleItems(ArrayList<LinkPreview> schedule) {
        this.items = schedule;
        if (adapter != null) {
            adapter.setItems(schedule);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.fab_menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so items and the running task carry over.
        // The next onCreateView builds a new adapter from the kept items.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built and no load is started.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.schedule_fragment_recycler_view, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManagerWrapper(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScheduleAdapter(items, container.getContext(), getActivity());
        // Items are tagged with the same subreddit whose page the task scrapes.
        adapter.setSubreddit("IAmA");
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.schedule_fragment_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFromNetwork(ScheduleFragment.this, true);
            }
        });
        DialogUtils2.styleSwipeRefresh(swipeRefresh);
        // The first load reuses the cached page if it is recent enough.
        startLoading(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
            // onPostExecute, so no items reach the destroyed fragment.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    static void refreshFromNetwork(ScheduleFragment fragment, boolean forceRefresh) {
        fragment.startLoading(forceRefresh);
    }

    static org.jsoup.nodes.Document getCachedDocument() {
        return cachedDocument;
    }

    static long getCachedTime() {
        return cachedTime;
    }

    static void setCachedDocument(org.jsoup.nodes.Document cachedDocument) {
        ScheduleFragment.cachedDocument = cachedDocument;
    }

    static void setCachedTime(long cachedTime) {
        ScheduleFragment.cachedTime = cachedTime;
    }

    /**
     * An inner class, so besides owner it reaches the fragment's views through
     * ScheduleFragment.this. startLoading passes that same fragment as owner.
     */
    class ScheduleLoadTask extends AsyncTask<Void, Void, ArrayList<LinkPreview>> {
        ScheduleFragment owner;
        ArrayList<LinkPreview> result;
        boolean forceRefresh;

        public ScheduleLoadTask(ScheduleFragment owner, boolean forceRefesh) {
            this.owner = owner;
            result = new ArrayList<>();
            this.forceRefresh = forceRefesh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skipped when no view has been built yet.
            if (swipeRefresh != null) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        protected ArrayList<LinkPreview> doInBackground(Void... params) {
            try {
                // The fetched page is cached for two hours unless a refresh is forced
                if (forceRefresh || getCachedDocument() == null || !TimeUtils.isWithin(getCachedTime(), 2 * 60 * 60 * 1000)) {
                    // Jsoup gives up after 10000 ms. The cache window in the check above is
                    // 2*60*60*1000 = 7,200,000 ms. The cache time is stored only after a download
                    // succeeds.
                    org.jsoup.nodes.Document doc = Jsoup.connect("https://old.reddit.com/r/IAmA/").userAgent(AppInfo.getUserAgent()).timeout(10000).get();
                    setCachedDocument(doc);
                    setCachedTime(System.currentTimeMillis());
                }

                // Only the first table and its first tbody are read. If the page has neither, the
                // resulting null ends in the NullPointerException handler below, which shows the
                // table-changed message.
                org.jsoup.nodes.Element table = getCachedDocument().getElementsByTag("table").first();
                org.jsoup.nodes.Element tbody = table.getElementsByTag("tbody").first();
                String timezone = null;

                // The time zone comes from any element whose own text contains "(GMT" and whose
                // full text mentions AMA. Each parenthesised group in that text is tested, and the
                // last one containing GMT wins, so text ending in "(GMT+2)" yields "GMT+2".
                Elements timeZoneContainers = getCachedDocument().select(":containsOwn(\\(GMT)");
                for (org.jsoup.nodes.Element element : timeZoneContainers) {
                    if (element.text().contains("AMA")) {
                        String titleText = element.text();
                        Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
                        Matcher matcher = pattern.matcher(titleText);

                        while (matcher.find()) {
                            String grouped = matcher.group(1);
                            if (grouped.contains("GMT")) {
                                timezone = grouped;
                            }
                        }
                    }
                }

                // Only when no GMT group was found is the same search repeated for UTC.
                if (timezone == null) {
                    Elements timez = getCachedDocument().select(":containsOwn(\\(UTC)");
                    for (org.jsoup.nodes.Element element : timez) {
                        if (element.text().contains("AMA")) {
                            String titleText = element.text();
                            Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
                            Matcher matcher = pattern.matcher(titleText);
                            while (matcher.find()) {
                                String grouped = matcher.group(1);
                                if (grouped.contains("UTC")) {
                                    timezone = grouped;
                                }
                            }
                        }
                    }
                }

                // Fixed fallback offset, used when neither search finds a zone.
                if (timezone == null) {
                    timezone = "GMT-5:00";
                }

                Elements rows = tbody.select("tr");
                boolean foundRows = false;
                for (org.jsoup.nodes.Element row : rows) {
                    Elements columns = row.select("td");
                    // Rows with fewer than four td cells are skipped. Cells are read as date,
                    // time, person and description, in that order.
                    if (columns.size() >= 4) {
                        foundRows = true;
                        String dateString = columns.get(0).text();
                        String timeString = columns.get(1).text();
                        // Date cell, time cell and zone are joined with single spaces, so cells
                        // "A" and "B" with zone Z become "A B Z" for the date parser.
                        String dateTime = dateString + " " + timeString + " " + timezone;
                        DateParser parser = new DateParser();

                        List<ParseResult> results = parser.parse(dateTime);
                        // A row the parser finds no date in is skipped; later rows are still read.
                        if (results.isEmpty() || results.get(0).getDates().isEmpty()) {
                            continue;
                        }
                        // Only the first date of the first parse result is used.
                        Date amazingDate = (Date) results.get(0).getDates().get(0);
                        Date now = new Date();

                        // Roll the parsed date over to the next year when it lies too far from now
                        if (TimeUtils.daysBetween(amazingDate, now) > 5) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(amazingDate);
                            calendar.add(Calendar.YEAR, 1);
                            amazingDate = calendar.getTime();
                        }

                        // Entries whose time is already past, after any year roll-over, are left
                        // out, so only upcoming ones are listed.
                        if (amazingDate.before(now)) {
                            continue;
                        }

                        // The first link in the row, if any, becomes the item's only Uri; a row
                        // without a link gets a null Uri array.
                        org.jsoup.nodes.Element link = row.getElementsByTag("a").first();
                        String linkHref = null;
                        if (link != null) {
                            linkHref = link.attr("href").toString();
                        }
                        String ama = columns.get(3).text();

                        String who = columns.get(2).text();
                        Uri[] uris = linkHref != null ? new Uri[]{Uri.parse(linkHref)} : null;
                        LinkPreview scheduleItem = new LinkPreview(who, amazingDate, ama, uris);
                        result.add(scheduleItem);
                    } else if (!foundRows && row == rows.last()) {
                        // The table counts as changed only when no row has four cells
                        ErrorAdapter errorAdapter = new ErrorAdapter(new Runnable() {
                            @Override
                            public void run() {
                                // Retry first puts the schedule adapter back on the list, then
                                // forces a network reload that bypasses the cached page.
                                if (ScheduleFragment.this.recyclerView != null) {
                                    ScheduleFragment.this.recyclerView.setAdapter(ScheduleFragment.this.adapter);
                                }
                                refreshFromNetwork(ScheduleFragment.this, true);
                            }
                        });
                        // Message and image are set before the post, so the adapter is complete
                        // when the list shows it.
                        errorAdapter.setMessage(ScheduleFragment.this.getString(R.string.error_schedule_table_change));
                        errorAdapter.setImage(R.drawable.something_went_wrong);
                        // Adapter swaps must happen on the main thread, so they are posted to the
                        // list view.
                        View rv = ScheduleFragment.this.recyclerView;
                        if (rv != null) {
                            rv.post(new Runnable() {
                                @Override
                                public void run() {
                                    ScheduleFragment.this.recyclerView.setAdapter(errorAdapter);
                                }
                            });
                        }
                    }
                }
            } catch (NullPointerException e) {
                // A null anywhere in parsing, such as a page without a table or tbody, ends the
                // loop and shows the same table-changed error with a forced-reload retry. Items
                // collected before the failure are still returned.
                ErrorAdapter errorAdapter = new ErrorAdapter(new Runnable() {
                    @Override
                    public void run() {
                        if (ScheduleFragment.this.recyclerView != null) {
                            ScheduleFragment.this.recyclerView.setAdapter(ScheduleFragment.this.adapter);
                        }
                        refreshFromNetwork(ScheduleFragment.this, true);
                    }
                });
                errorAdapter.setMessage(ScheduleFragment.this.getString(R.string.error_schedule_table_change));
                errorAdapter.setImage(R.drawable.something_went_wrong);
                View rv = ScheduleFragment.this.recyclerView;
                if (rv != null)
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            ScheduleFragment.this.recyclerView.setAdapter(errorAdapter);
                        }
                    });
            } catch (Throwable error) {
                // Any other failure, for example a network error raised by Jsoup, is classified by
                // ErrorClassifier. The ErrorAdapter is then built from that type and not from a
                // fixed message.
                ErrorType errorType = ErrorClassifier.classify(error);

                Runnable retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (ScheduleFragment.this.recyclerView != null) {
                            ScheduleFragment.this.recyclerView.setAdapter(ScheduleFragment.this.adapter);
                        }
                        refreshFromNetwork(ScheduleFragment.this, true);
                    }
                };

                final ErrorAdapter errorAdapter = new ErrorAdapter(errorType, retryRunnable);
                View rv = ScheduleFragment.this.recyclerView;
                if (rv != null) {
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            ScheduleFragment.this.recyclerView.setAdapter(errorAdapter);
                        }
                    });
                }
            }

            // Returned even after an error, possibly empty, so onPostExecute still stops the
            // spinner and replaces the items.
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<LinkPreview> result) {
            super.onPostExecute(result);
            if (swipeRefresh != null) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
            // Runs on the main thread. The schedule adapter gets the new list even while an error
            // adapter is on screen, and the retry puts that adapter back.
            owner.setScheduleItems(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
