/*
 * Lists upcoming scheduled AMAs by scraping the schedule table on the IAmA subreddit page with
 * Jsoup. Loading runs in ScheduleLoadTask, which onCreateView and pull-to-refresh start, and the
 * parsed LinkPreview list reaches the ScheduleAdapter through setEvents. The fetched page is kept
 * in static fields shared by all instances and reused for two hours unless a refresh forces a new
 * fetch. When the page cannot be read or the table no longer has the expected shape, the task
 * swaps in a StatusAdapter whose retry action restores the list adapter and loads again.
 */
package app.browser;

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

import app.comments2.ScheduleAdapter;
import app.comments2.StatusAdapter;
import app.accounts.AppInfo;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.TimeUtils;
import org.jsoup.Jsoup;
import v9.LinkPreview;
import org.jsoup.select.Elements;

public class ScheduleFragment extends androidx.fragment.app.VisibleFragment {
    /**
     * Holds the last fetched page and its fetch time in milliseconds. Both are static, so they
     * survive fragment recreation and are shared between instances.
     */
    private static org.jsoup.nodes.Document cachedPage;
    private static long cacheTime;
    ArrayList<LinkPreview> events = new ArrayList<>();
    View rootView = null;
    protected FloatingActionMenu fabMenu;
    Boolean refreshing = false;
    SwipeRefreshLayout swipeRefresh;
    ScheduleAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * The task in flight, if any; startLoad checks it so only one load runs at a time, and
     * onDestroy cancels it.
     */
    ScheduleLoadTask loadTask = null;

    /**
     * A request made while a task is RUNNING is dropped, including a forced refresh, so a pull
     * during a load ends only when that load finishes. THREAD_POOL_EXECUTOR runs the task
     * alongside other AsyncTasks instead of in the default serial queue.
     */
    private void startLoad(boolean forceRefresh) {

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        loadTask = new ScheduleLoadTask(this, forceRefresh);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private void clearToolbar() {
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            if (mActivity instanceof AppCompatActivity) {
                ((AppCompatActivity) mActivity).getSupportActionBar().setSubtitle(null);
            }
        }
    }

    /**
     * Each time the page becomes visible, the activity subtitle is cleared and the floating action
     * menu is closed without animation.
     */
    @Override
    protected void onShown() {
        super.onShown();
        clearToolbar();
        if (fabMenu != null) {
            fabMenu.close(false);
        }
    }

    /**
     * Replaces the list and, once the adapter exists, hands it the new items; before onCreateView
     * the list is only stored, and it is given to the adapter when the adapter is built.
     */
    public void setEvents(ArrayList<LinkPreview> events) {
        this.events = events;

        if (adapter != null) {
            adapter.setItems(events);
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
        // Retains the instance across configuration changes, so events and a running loadTask
        // carry over to the new view.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container there is no view to show, and no load is started.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.schedule_fragment_recycler_view, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManagerWrapper(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ScheduleAdapter(events, container.getContext(), getActivity());
        adapter.setSubredditName("IAmA");

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.schedule_fragment_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startLoad(true);
            }
        });
        AppUtils.applyRefreshColors(swipeRefresh);
        // The first load uses the cached page when it is fresh; a pull to refresh always
        // refetches.
        startLoad(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Being an inner class, it reaches the fragment's views, adapter and startLoad directly, as
     * well as through owner. doInBackground returns results even after an error, when the list may
     * be empty or partial.
     */
    class ScheduleLoadTask extends AsyncTask<Void, Void, ArrayList<LinkPreview>> {
        ScheduleFragment owner;
        ArrayList<LinkPreview> results;
        boolean forceRefresh;

        public ScheduleLoadTask(ScheduleFragment owner, boolean forceRefresh) {
            this.owner = owner;
            this.results = new ArrayList<>();
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected ArrayList<LinkPreview> doInBackground(final Void... params) {
            try {
                // 120 * 60 * 1000 ms is 7,200,000 ms, or two hours: a page fetched within that
                // span is reused unless forceRefresh is set. The fetch itself gives up after 10000
                // ms.
                if (forceRefresh || cachedPage == null || !TimeUtils.isWithin(cacheTime, 120 * 60 * 1000L)) {
                    cachedPage = Jsoup
                            .connect("https://old.reddit.com/r/IAmA/")
                            .userAgent(AppInfo.getUserAgent())
                            .timeout(10000)
                            .get();
                    cacheTime = System.currentTimeMillis();
                }

                // Takes the first tbody of the first table. If the page has no table, first()
                // returns null and the resulting NullPointerException is caught below as a table
                // change.
                org.jsoup.nodes.Element splitDoc = cachedPage.getElementsByTag("table").first().getElementsByTag("tbody").first();

                // the schedule's time zone is read from a parenthesised note next to "AMA", GMT first, then UTC
                String timeZone = null;

                // Among elements whose own text contains "(GMT" and whose full text mentions AMA,
                // the regex captures the text inside each pair of parentheses; every group
                // containing GMT replaces the previous one, so the last match wins.
                Elements elements2 = cachedPage.select(":containsOwn(\\(GMT)");
                for (org.jsoup.nodes.Element elm : elements2) {
                    if (elm.text().contains("AMA")) {
                        Pattern MY_PATTERN = Pattern.compile("\\(([^)]+)\\)");
                        Matcher m = MY_PATTERN.matcher(elm.text());
                        while (m.find()) {
                            String g = m.group(1);
                            if (g.contains("GMT")) {
                                timeZone = g;
                            }
                        }
                    }
                }

                // UTC is tried only when no GMT group was found, using the same last-match rule.
                if (timeZone == null) {
                    Elements elements3 = cachedPage.select(":containsOwn(\\(UTC)");
                    for (org.jsoup.nodes.Element elm : elements3) {
                        if (elm.text().contains("AMA")) {
                            Pattern MY_PATTERN = Pattern.compile("\\(([^)]+)\\)");
                            Matcher m = MY_PATTERN.matcher(elm.text());
                            while (m.find()) {
                                String g = m.group(1);
                                if (g.contains("UTC")) {
                                    timeZone = g;
                                }
                            }
                        }
                    }
                }

                if (timeZone == null) {
                    // This fallback zone is used when the page names none; it is appended to every
                    // row's date text below.
                    timeZone = "GMT-5:00";
                }

                Elements elements = splitDoc.select("tr");
                boolean foundRows = false;
                for (org.jsoup.nodes.Element element : elements) {
                    Elements tds = element.select("td");
                    // A row with fewer than four cells is skipped. Only when no row has four cells
                    // does the table-changed error view show, until the retry action puts adapter
                    // back.
                    if (tds.size() < 4) {
                        // Rows with fewer than four cells, such as header rows, are skipped; only
                        // the last row raises the error view, and only if no earlier row had four
                        // cells. For three rows of three cells each, the first two continue and
                        // the third posts the error adapter.
                        if (foundRows || element != elements.last()) {
                            continue;
                        }
                        final Runnable retryAction = new Runnable() {
                            @Override
                            public void run() {
                                if (recyclerView != null) {
                                    recyclerView.setAdapter(adapter);
                                }
                                startLoad(true);
                            }
                        };
                        final StatusAdapter errorAdapter = new StatusAdapter(retryAction);
                        errorAdapter.setTitle(getString(R.string.error_schedule_table_change));
                        errorAdapter.setImageRes(R.drawable.something_went_wrong);

                        if (recyclerView != null) {
                            // Posted because doInBackground runs off the main thread, while the
                            // adapter swap must happen on the view's thread.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setAdapter(errorAdapter);
                                }
                            });
                        }
                        continue;
                    }
                    foundRows = true;
                    // Cells are read as date, time, title and author. Date, time and zone are
                    // joined with spaces into one string, for example date plus time plus
                    // GMT-5:00, which natty parses.
                    String date = tds.get(0).text();
                    String time = tds.get(1).text();
                    date += " ";
                    date += time;
                    date += " " + timeZone;
                    List<com.joestelmach.natty.DateGroup> parsedDates = new com.joestelmach.natty.Parser().parse(date);
                    // A row whose date and time give no parse result is skipped, and later rows
                    // are still parsed.
                    if (parsedDates.isEmpty() || parsedDates.get(0).getDates().isEmpty()) {
                        continue;
                    }
                    Date postDate = parsedDates.get(0).getDates().get(0);
                    Date now = new Date();
                    // A parsed date that TimeUtils.monthsBetween puts more than five months from
                    // now is moved one year later. It is then compared with now, and only future
                    // events are kept.
                    if (TimeUtils.monthsBetween(postDate, now) > 5) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(postDate);
                        calendar.add(Calendar.YEAR, 1);
                        postDate = calendar.getTime();
                    }

                    if (postDate.before(now)) {
                        continue; //event is in past
                    }

                    org.jsoup.nodes.Element aLink = element.getElementsByTag("a").first();

                    // The row's first link, if any, becomes the preview's single media link;
                    // otherwise mediaLink stays null.
                    String redditLink = aLink != null ? aLink.attr("href").toString() : null;
                    String username = tds.get(3).text();
                    String title = tds.get(2).text();
                    Uri[] mediaLink = null;
                    if (redditLink != null) {
                        mediaLink = new Uri[]{Uri.parse(redditLink)};
                    }
                    LinkPreview linkPreview = new LinkPreview(title, postDate, username, mediaLink);
                    results.add(linkPreview);
                }
            } catch (NullPointerException npe) {
                // A NullPointerException from a missing element shows the same table-change error
                // as a table without usable rows.
                final Runnable retryAction = new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
                        startLoad(true);
                    }
                };
                final StatusAdapter errorAdapter = new StatusAdapter(retryAction);
                errorAdapter.setTitle(getString(R.string.error_schedule_table_change));
                errorAdapter.setImageRes(R.drawable.something_went_wrong);

                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(errorAdapter);
                        }
                    });
                }
            } catch (Throwable t) {
                // Other failures, such as a timeout, get a StatusAdapter built from the classified
                // error type instead of the table-change message.
                final ErrorClassifier.ErrorType errorType = ErrorClassifier.classify(t);
                final Runnable retryAction = new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
                        startLoad(true);
                    }
                };
                final StatusAdapter errorAdapter = new StatusAdapter(errorType, retryAction);
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(errorAdapter);
                        }
                    });
                }
            }

            return results;
        }


        /**
         * Runs on the main thread. It stops the refresh spinner and passes the results to
         * setEvents even after an error; that updates the list adapter while a posted
         * StatusAdapter stays on screen until retry restores the list.
         */
        @Override
        protected void onPostExecute(final ArrayList<LinkPreview> results) {
            super.onPostExecute(results);
            if (swipeRefresh != null) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
            owner.setEvents(results);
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
