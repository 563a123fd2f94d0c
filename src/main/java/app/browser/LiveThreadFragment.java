/*
 * Shows a live thread's updates in a swipe-to-refresh list, above a three-part connection status
 * bar. onCreateView builds a fresh LiveUpdatesPresenter, adapter and scroll helper. loadThread
 * then registers this fragment as load listener and reloads using the url_id argument.
 * onLoadStarted and onLoadFinished drive the refresh spinner, the cached LiveThread, the action
 * bar title and showThread. EventBus events whose target is the current presenter arrive only
 * between onResume and onPause; they switch the status bar between connected, connecting and
 * disconnected, or scroll the list to the top.
 */
package app.browser;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.holder.DefinitionHolder;
import app.holder.ItemFlagHolder;
import app.comments2.ContentListing;
import liveupdate.LiveUpdateAdapter;
import liveupdate.LiveUpdatesPresenter;
import app.prefs.GesturePrefs;
import app.settings.AppSettings;
import app.theme.ThemeTinter;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.DisplayUtils;
import app.util5.EventBusHelper;
import report.ReportUtils;

import net.dean.jraw.models.LiveThread;

import o.o.joey.CustomViews.LinearLayoutManagerExtraSpace;
import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveThreadFragment extends app.photoviewer.LiveThreadFragment implements ContentListing.LoadingListener {
    /**
     * Cached from the presenter in onLoadFinished; it is null until the first load finishes, which
     * gives an empty action bar title.
     */
    LiveThread liveThread;
    private LiveUpdateAdapter liveAdapter;
    private LiveUpdatesPresenter liveController;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    MyDrawerLayout drawerLayout;
    /**
     * Thread id read from the url_id argument; it stays "" when no arguments were given.
     */
    String liveUrlId = "";
    app.photoviewer.FeedScrollHelper scrollHelper = new app.photoviewer.FeedScrollHelper();

    /**
     * Status bar views found by bindViews; each show method makes one of the three visible and
     * hides the other two.
     */
    View disconnectContainer;
    View connectingContainer;
    View connectedContainer;
    ProgressBar connectingProgressBar;
    Button retryButton;
    ImageView checkImageView;

    private void styleProgressBar(){
        ThemeTinter.tintProgressBar(connectingProgressBar);
    }

    private void setRetryListener(){
        // A retry with a presenter shows the connecting bar and reconnects it; without a
        // presenter, the thread is loaded from scratch.
        retryButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (liveController != null) {
                    showConnecting();
                    liveController.reconnect();
                } else {
                    loadThread();
                }
            }

        });
    }

    private void readArguments(){
        Bundle b = getArguments();
        if (b == null)return;
        liveUrlId = b.getString("url_id", "");
    }
    private void openReportPage(){
        // The report text is the live URL string resource formatted with liveUrlId.
        ReportUtils.messageReport(getContext(), false,AppUtils.getFormattedString(R.string.reddit_live_url, liveUrlId));
    }

    private void bindViews(View v){
        disconnectContainer = v.findViewById(R.id.disconnectContainer);
        connectingContainer = v.findViewById(R.id.connectingContainer);
        connectedContainer = v.findViewById(R.id.connectedContainer);
        connectingProgressBar = v.findViewById(R.id.connectinProgressbar);
        retryButton = v.findViewById(R.id.retryConnectButton);
        checkImageView = v.findViewById(R.id.animated_check_image_view);
    }

    private void hideAllStates(){
        connectedContainer.setVisibility(View.GONE);
        connectingContainer.setVisibility(View.GONE);
        disconnectContainer.setVisibility(View.GONE);
    }

    /**
     * The thread id must be set before reload(true). This fragment also becomes the loading listener,
     * receiving onLoadStarted and onLoadFinished.
     */
    private void loadThread(){
        liveController.addLoadListener(this);
        liveController.setThreadId(liveUrlId);
        liveController.reload(true);
    }

    // true while any of the connection status bars is set visible
    private boolean isAnyStateVisible(){
        return disconnectContainer.getVisibility() == View.VISIBLE || connectingContainer.getVisibility() == View.VISIBLE || connectedContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the connected bar, waits 250 ms, then slides it right by its own width over 250 ms.
     * For example, a 300 px bar moves from 0 to 300 px. On end or cancel it is hidden and its
     * translation is reset to 0, so the next show starts in place.
     */
    private void showConnectedAnimated() {
        connectingContainer.setVisibility(View.GONE);
        disconnectContainer.setVisibility(View.GONE);
        connectedContainer.setVisibility(View.VISIBLE);

        connectedContainer.postDelayed(new Runnable() {
            @Override
            public void run() {

                ViewCompat.animate(connectedContainer)
                        .translationX(connectedContainer.getWidth())
                        .setDuration(250)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {}

                            @Override
                            public void onAnimationEnd(View view) {
                                connectedContainer.setVisibility(View.GONE);
                                ViewCompat.setTranslationX(connectedContainer, 0.f);
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                                connectedContainer.setVisibility(View.GONE);
                                ViewCompat.setTranslationX(connectedContainer, 0.f);
                            }
                        });
            }
        }, 250);
    }

    private void showConnecting() {
        connectedContainer.setVisibility(View.GONE);
        disconnectContainer.setVisibility(View.GONE);
        connectingContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Hides all three bars first. A posted runnable then makes the disconnected bar visible,
     * places it one width to the right, and slides it back to 0 over 200 ms.
     */
    private void showDisconnected() {
        connectedContainer.setVisibility(View.GONE);
        disconnectContainer.setVisibility(View.GONE);
        connectingContainer.setVisibility(View.GONE);

        disconnectContainer.post(new Runnable() {
            @Override
            public void run() {
                disconnectContainer.setVisibility(View.VISIBLE);
                ViewCompat.setTranslationX(disconnectContainer, disconnectContainer.getWidth());

                ViewCompat.animate(disconnectContainer)
                        .translationX(0f)
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {
                            }

                            @Override
                            public void onAnimationEnd(View view) {

                            }

                            @Override
                            public void onAnimationCancel(View view) {

                            }
                        });
            }
        });
    }

    private void updateActionBarTitle() {
        FragmentActivity activity = getActivity();
        if (activity == null)return;
        if (!(activity instanceof AppCompatActivity))return;
        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        if (compatActivity.getSupportActionBar() == null)return;
        // A null thread gives an empty title. The three returns above cover a missing activity, a
        // non-AppCompat activity and a missing support action bar.
        compatActivity.getSupportActionBar().setTitle(liveThread == null ? "" : liveThread.getTitle());
    }

    @Override
    protected void onShown() {
        super.onShown();
        // showThread runs here only while the end drawer is open.
        if (isEndDrawerOpen()) {
            showThread(liveThread);
        }
    }

    @Override
    public void onLoadStarted() {
        // All status bars are hidden while a load runs; the connection events bring one back.
        setLoading(true);
        hideAllStates();
        // setRefreshing is posted to the layout's message queue, so it runs on the UI thread after
        // the work already queued there.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        // Info is bound only when isShownPage() holds.
        if (isShownPage()) {
            showThread(liveThread);
        }
    }

    @Override
    public void onLoadFinished() {
        setLoading(false);
        // The cached thread is refreshed from the presenter on every finished load, including
        // reloads from a swipe, the refresh item or retry.
        liveThread = liveController.getLiveThread();
        // Thread details are bound only when this page is shown and the end drawer is open;
        // otherwise onShown or setOpenPending bind them later.
        if (isShownPage() && isEndDrawerOpen()) {
            showThread(liveThread);
        }
        updateActionBarTitle();
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        drawerLayout = getActivity().findViewById(R.id.drawer_layout);

        // Both edge sizes come from gesture preferences in dp and are converted to pixels; the
        // call is posted to the drawer layout's queue.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.setEdgeSize(
                        DisplayUtils.dpToPx(GesturePrefs.getInstance().getLeftDrawerSwipeMargin()),
                        DisplayUtils.dpToPx(GesturePrefs.getInstance().getRightDrawerSwipeMargin()));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read in onCreate, before onCreateView calls loadThread, so liveUrlId is
        // already set when the first reload starts.
        readArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0,  R.id.refresh,  0,  R.string.menu_refresh).setIcon(R.drawable.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, R.id.info, 0, R.string.info).setIcon(R.drawable.info_outline).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem autoscrollItem = menu.add(0, R.id.auto_scroll_on_live_update, 0, R.string.auto_scroll_on_live_update);
        autoscrollItem.setCheckable(true);
        // The check mark starts from AppSettings.scrollToNewLiveUpdate.
        autoscrollItem.setChecked(AppSettings.scrollToNewLiveUpdate);
        autoscrollItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, R.id.report, 0, R.string.report).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_thread_fragment, container, false);
        bindViews(v);
        styleProgressBar();
        setRetryListener();
        recyclerView = v.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManagerExtraSpace(recyclerView));
        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);

        // A presenter left from an earlier view of this fragment has its updates stopped before it
        // is replaced, because the adapter and scroll helper below bind only to the new one.
        if (liveController != null) {
            liveController.stopUpdates();
        }
        liveController = new LiveUpdatesPresenter();

        liveAdapter = new LiveUpdateAdapter(recyclerView.getContext(), recyclerView, liveController);
        recyclerView.setAdapter(liveAdapter);
        scrollHelper.attach(recyclerView, liveController);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadThread();
            }
        });
        AppUtils.applyRefreshColors(swipeRefresh);

        // The first load starts as soon as the view exists; later loads come from a swipe, the
        // refresh item or retry.
        loadThread();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter's updates when the fragment is destroyed.
        if (liveController != null) {
            liveController.stopUpdates();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawerLayout = null;
    }

    /**
     * The event is removed from the sticky store at once, so it is not delivered again when
     * onResume registers this fragment next time. Only events that target the current presenter
     * change the bars. When enabled, the connected bar is animated if any bar was showing;
     * otherwise all bars stay hidden. When disabled, the disconnected bar slides in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ItemFlagHolder holder) {
        //remove it from sticky
        EventBus.getDefault().removeStickyEvent(holder);
        if (holder.getTarget() == liveController) {
            if (holder.getEnabled()) {
                if (isAnyStateVisible()) {
                    showConnectedAnimated();
                } else {
                    hideAllStates();
                }
            } else {
                showDisconnected();
            }
        }
    }

    /**
     * The sticky event is consumed the same way; when it targets the current presenter, the list
     * scrolls smoothly to position 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(DefinitionHolder holder) {
        EventBus.getDefault().removeStickyEvent(holder);
        if (holder.getTarget() == liveController) {
            recyclerView.smoothScrollToPosition(0);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                loadThread();
                return true;
            case R.id.report:
                openReportPage();
                return true;
            case R.id.auto_scroll_on_live_update:
                // The check mark is flipped first and the new state is stored under
                // PREF_SCROLL_TO_NEW_LIVE_UPDATE, so the saved value matches what the menu shows.
                item.setChecked(!item.isChecked());
                AppSettings.prefs.edit().putBoolean("PREF_SCROLL_TO_NEW_LIVE_UPDATE", item.isChecked()).apply();
                return true;
            case R.id.info:
                if (drawerLayout != null) {
                    // The info item opens the right-hand drawer when the activity has one.
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are received only while resumed. Sticky events posted in the meantime are held by
        // EventBus until onResume registers again.
        EventBusHelper.unregisterSafely(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
    }
}
