/*
 * Shows a live thread's updates in a RecyclerView backed by a LiveThreadPresenter, with
 * pull-to-refresh, connection status banners and an info drawer on the right. onCreateView builds
 * the views, replaces any earlier presenter, wires the adapter and scroll helper to the new one
 * and starts loading. The listener callbacks onLoaded and onFinished then drive the refresh
 * spinner, the cached liveThread and the action bar title. Connection state arrives as sticky
 * FlaggedItem events and scroll-to-top requests arrive as ModelHolder events. Each is acted on
 * only when it refers to this fragment's presenter, and the bus is registered only between
 * onResume and onPause.
 */
package app.photoviewer;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.core.EventBusUtil;
import app.feed.LoadableList;
import app.holders.FlaggedItem;
import app.holders.ModelHolder;
import app.ui3.ClickListener;
import app.live.LiveThreadAdapter;
import app.live.LiveThreadPresenter;
import app.settings.AppSettings;
import app.report.ReportActions;
import app.prefs.GesturePrefs;
import styling.ViewStyler;

import net.dean.jraw.models.LiveThread;

import o.o.joey.CustomViews.LinearLayoutManagerExtraSpace;
import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveThreadFragment2 extends LiveThreadFragment
        implements LoadableList.StateListener {
    private LiveThreadPresenter liveThreadPresenter;
    private LiveThreadAdapter liveThreadAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Connection status banners: each show method below hides the other two before revealing its
     * own.
     */
    View disconnectContainer;
    View connectingContainer;
    View connectedContainer;
    ProgressBar connectingProgress;
    Button retryButton;

    /**
     * Thread id taken from the url_id argument and empty when that is absent; it is used both to
     * load the thread and to build the report URL.
     */
    String urlId = "";

    MyDrawerLayout drawerLayout2;

    ImageView animatedCheckImage;

    LiveThread liveThread;

    LiveScrollHelper liveScrollHelper = new LiveScrollHelper();

    private void applyProgressStyle() {
        ViewStyler.styleProgressBar(connectingProgress);
    }

    private void setupRetryButton() {
        retryButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (liveThreadPresenter != null) {
                    showConnecting();
                    liveThreadPresenter.reconnect();
                } else {
                    connectLiveThread();
                }
            }
        });
    }

    private void readUrlArgument() {
        Bundle b = getArguments();
        if (b == null) {
            return;
        }
        urlId = b.getString("url_id", "");
    }

    private void openReportPage() {
        // The live-thread URL is formatted from urlId and opened through ReportActions.
        String url = DialogUtils2.formatString(R.string.reddit_live_url, urlId);
        ReportActions.openUrl(getContext(), false, url);
    }

    private void bindViews(View v) {
        disconnectContainer = v.findViewById(R.id.disconnectContainer);
        connectingContainer = v.findViewById(R.id.connectingContainer);
        connectedContainer = v.findViewById(R.id.connectedContainer);
        connectingProgress = v.findViewById(R.id.connectinProgressbar);
        retryButton = v.findViewById(R.id.retryConnectButton);
        animatedCheckImage = v.findViewById(R.id.animated_check_image_view);
    }

    private void hideAllContainers() {
        connectedContainer.setVisibility(View.GONE);
        connectingContainer.setVisibility(View.GONE);
        disconnectContainer.setVisibility(View.GONE);
    }

    /**
     * Runs on view creation, on swipe-to-refresh, from the refresh menu item and from retry. Each
     * run adds this fragment as a state listener, sets the thread id and starts a load.
     */
    private void connectLiveThread() {
        liveThreadPresenter.addStateListener(this);
        liveThreadPresenter.setThreadId(urlId);
        liveThreadPresenter.load(true);
    }

    /**
     * The FlaggedItem handler uses this to choose between animating the connected banner away and
     * simply hiding everything.
     */
    private boolean isAnyContainerVisible() {
        return disconnectContainer.getVisibility() == View.VISIBLE
                || connectingContainer.getVisibility() == View.VISIBLE
                || connectedContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * After 250 ms the connected banner is animated for 250 ms. Both the end and cancel paths hide
     * it and pass 0 to setTranslationX, so an interrupted animation does not leave it showing.
     */
    private void showConnectedAnimated() {
        connectingContainer.setVisibility(View.GONE);
        disconnectContainer.setVisibility(View.GONE);
        connectedContainer.setVisibility(View.VISIBLE);
        connectedContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Slides the banner to the right by its own width on an accelerating curve.
                ViewCompat.animate(connectedContainer).translationX(connectedContainer.getWidth()).setDuration(250).setInterpolator(new AccelerateInterpolator()).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        connectedContainer.setVisibility(View.GONE);
                        ViewCompat.setTranslationX(connectedContainer, 0);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        connectedContainer.setVisibility(View.GONE);
                        ViewCompat.setTranslationX(connectedContainer, 0);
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

    private void showDisconnected() {
        // Every banner is hidden first. A posted task then reveals the disconnect banner, shifted
        // right by its own width, and slides it back to 0 over 200 ms.
        connectedContainer.setVisibility(View.GONE);
        disconnectContainer.setVisibility(View.GONE);
        connectingContainer.setVisibility(View.GONE);
        disconnectContainer.post(new Runnable() {
            @Override
            public void run() {
                disconnectContainer.setVisibility(View.VISIBLE);
                ViewCompat.setTranslationX(disconnectContainer, disconnectContainer.getWidth());
                ViewCompat.animate(disconnectContainer).translationX(0).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new ViewPropertyAnimatorListener() {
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
        FragmentActivity f = getActivity();
        if (f == null) {
            return;
        }
        if (f instanceof AppCompatActivity) {
            AppCompatActivity a = (AppCompatActivity) f;
            if (a.getSupportActionBar() == null) {
                return;
            }
            // The title is empty while no thread has been loaded.
            a.getSupportActionBar().setTitle(liveThread == null ? "" : liveThread.getTitle());
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        // If the end drawer is already open when the page is shown, it is filled with the cached
        // thread.
        if (isEndDrawerOpen()) {
            showThread(liveThread);
        }
    }

    @Override
    public void onLoaded() {
        // Marks loading, hides the banners and turns on the refresh spinner; onFinished reverses
        // the loading and spinner state. Spinner changes are posted, so they run later on the main
        // thread.
        setLoading(true);
        hideAllContainers();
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
        // Also shows the thread right away when isShownPage() holds.
        if (isShownPage()) {
            showThread(liveThread);
        }
    }

    @Override
    public void onFinished() {
        setLoading(false);
        // Caches the thread, so that onShown() and setOpenPending show the latest data.
        liveThread = liveThreadPresenter.getLiveThread();
        // The drawer content is updated at once only when this page is shown and the end drawer is
        // open.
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer layout comes from the host activity. Its swipe edge sizes are set in a posted
        // task from the gesture preferences, converted from dp to pixels.
        drawerLayout2 = getActivity().findViewById(R.id.drawer_layout);

        drawerLayout2.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout2.setEdgeSize(DisplayUtils.dpToPx(GesturePrefs.getInstance().getLeftDrawerSwipeMargin()), DisplayUtils.dpToPx(GesturePrefs.getInstance().getRightDrawerSwipeMargin()));
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, and reads url_id before onCreateView starts loading with
        // it.
        setHasOptionsMenu(true);
        readUrlArgument();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, R.id.refresh, 0, R.string.menu_refresh)
                .setIcon(R.drawable.refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, R.id.info, 0, R.string.info)
                .setIcon(R.drawable.info_outline)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem item = menu.add(0, R.id.auto_scroll_on_live_update, 0, R.string.auto_scroll_on_live_update);
        item.setCheckable(true);
        // The checkbox starts from AppSettings.scrollToNewLiveUpdate each time the menu is built.
        item.setChecked(AppSettings.scrollToNewLiveUpdate);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, R.id.report, 0, R.string.report).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_thread_fragment, container, false);
        bindViews(v);
        applyProgressStyle();
        setupRetryButton();

        recyclerView = v.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManagerExtraSpace(recyclerView));

        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);

        // A presenter left from an earlier view is destroyed before the new one is made, so only
        // one presenter serves the new list and adapter.
        if (liveThreadPresenter != null) {
            liveThreadPresenter.destroy();
        }
        liveThreadPresenter = new LiveThreadPresenter();

        liveThreadAdapter = new LiveThreadAdapter(recyclerView.getContext(), recyclerView, liveThreadPresenter);
        recyclerView.setAdapter(liveThreadAdapter);

        liveScrollHelper.attach(recyclerView, liveThreadPresenter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                connectLiveThread();
            }
        });
        DialogUtils2.styleSwipeRefresh(swipeRefresh);
        // Loading starts once the views, adapter and presenter are wired.
        connectLiveThread();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter outlives onDestroyView; it is destroyed here or when the next onCreateView
        // replaces it.
        if (liveThreadPresenter != null) {
            liveThreadPresenter.destroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawerLayout2 = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final FlaggedItem flaggedItem) {
        // Sticky events are removed on receipt so they are not delivered again when onResume
        // registers anew. Events for another presenter are removed as well before being ignored.
        EventBus.getDefault().removeStickyEvent(flaggedItem);
        if (!(flaggedItem.getTarget() == liveThreadPresenter)) {
            return;
        }
        // If a banner is showing, a flagged item animates the connected banner away; with none
        // showing, it only hides them. An unflagged item shows the disconnect banner.
        if (flaggedItem.isFlagged()) {
            if (isAnyContainerVisible()) {
                showConnectedAnimated();
            } else {
                hideAllContainers();
            }
        } else {
            showDisconnected();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final ModelHolder modelHolder) {
        EventBus.getDefault().removeStickyEvent(modelHolder);
        if (!(modelHolder.getModel() == liveThreadPresenter)) {
            return;
        }
        // Scrolls the list smoothly back to its first item.
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info: {
                // Opens the drawer on the right edge when the layout was found.
                if (drawerLayout2 != null) {
                    drawerLayout2.openDrawer(Gravity.RIGHT);
                }
                return true;
            }
            case R.id.auto_scroll_on_live_update: {
                // The item's check state is flipped and then saved asynchronously with apply under
                // PREF_SCROLL_TO_NEW_LIVE_UPDATE.
                item.setChecked(!item.isChecked());
                AppSettings.prefs.edit().putBoolean("PREF_SCROLL_TO_NEW_LIVE_UPDATE", item.isChecked()).apply();
                return true;
            }
            case R.id.report: {
                openReportPage();
                return true;
            }
            case R.id.refresh: {
                connectLiveThread();
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Bus events reach this fragment only between onResume and onPause.
        super.onPause();
        EventBusUtil.unregisterBus(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusUtil.registerBus(this);
    }
}
