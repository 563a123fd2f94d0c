/*
 * Loads a live thread's updates page by page into the inherited items list, then keeps that list
 * current over a websocket. A load runs UpdatesLoadTask: it closes any open socket, fetches the
 * thread and the next page in the background, and merges the page on the main thread. Unless
 * stopUpdates was called, it then starts StreamConnectTask on one shared single-thread executor.
 * Socket text messages are matched by type and turned into inserts, embed refreshes or removals,
 * all posted to the main looper so items changes only there. Connection state goes out as sticky
 * StreamStateEvent posts, and the flags, webSocket and thread are shared by the load task, the
 * connect task and the socket callbacks.
 */
package liveupdate;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.comments2.ContentListing;
import app.comments2.InstanceHolder;
import app.filter4.SubmissionFilter;
import app.holder.DefinitionHolder;
import holder.StreamStateEvent;
import app.link.LinkOpener;
import app.settings.AppSettings;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

import api.ApiError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import net.dean.jraw.managers.LiveThreadManager;
import net.dean.jraw.models.LiveThread;
import net.dean.jraw.models.LiveUpdate;

import o.o.joey.R;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketState;

import net.dean.jraw.paginators.LiveThreadPaginator;

import org.greenrobot.eventbus.EventBus;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class LiveUpdatesPresenter extends ContentListing<LiveUpdateItem> {

    /**
     * Null means the next load builds a fresh paginator and refetches the thread; clearState sets
     * it back to null.
     */
    LiveThreadPaginator updateStream;
    /**
     * Fetched in the load task and read by reconnect and StreamConnectTask for isLive and the
     * websocket URL.
     */
    LiveThread thread;
    String threadId;
    UpdatesLoadTask loader;
    /**
     * Socket callbacks arrive off the main thread, so every edit to items is posted through this
     * handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by stopUpdates and never cleared, so a stopped presenter opens no further sockets
     * and posts no more disconnect events.
     */
    private boolean stopped;
    /**
     * Set when a connect attempt failed with "connection refused" in its stack trace; reconnect
     * then reloads the listing instead of only reopening the socket.
     */
    private boolean connectionRefused;
    WebSocket webSocket;
    /**
     * True only after connect() has returned; it is reset whenever the socket is closed or
     * disconnected.
     */
    private boolean connected;

    /**
     * Matched with find() anywhere in the message, and spaces may follow the colon; {"type":
     * "update", ...} matches, for example.
     */
    private static Pattern updatePattern = Pattern
            .compile("\"type\":\\s*\"update\"");

    private static Pattern embedsReadyPattern = Pattern
            .compile("\"type\":\\s*\"embeds_ready\"");


    private static Pattern deletePattern = Pattern
            .compile("\"type\":\\s*\"delete\"");

    /**
     * Static, so connect attempts from all presenters run one at a time, in the order they were
     * submitted.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();


    public LiveUpdatesPresenter() {
        this.stopped = false;
        this.connected = false;
    }

    /**
     * Called by the socket listener on disconnect and after a failed connect; unlike
     * closeSocketQuietly, it announces the lost stream unless stopUpdates has run.
     */
    private void disconnectSocket() {
        LinkOpener.closeQuietly(webSocket);
        webSocket = null;
        connected = false;
        if (stopped) {
            //we don't care anymore
            return;
        }
        EventBus.getDefault().postSticky(new StreamStateEvent(this, false));
    }

    public String getThreadId() {
        return threadId;
    }

    /**
     * Removes the listeners before disconnecting, so onDisconnected does not call disconnectSocket
     * and no "not connected" event is posted for this close; errors from disconnect are ignored.
     */
    private void closeSocketQuietly() {
        if (webSocket != null) {

            try {
                webSocket.clearListeners();
                webSocket.disconnect();
            } catch (Exception e) {

            } finally {
                webSocket = null;
            }
        }

    }

    public LiveUpdatesPresenter setThreadId(String threadId) {
        refresh();
        this.threadId = threadId;
        return this;
    }

    @Override
    protected void clearState() {
        this.updateStream = null;
        this.items = null;
        this.exhausted = false;
    }

    @Override
    protected void cancelLoad() {
        loading = false;
        UiHelper.cancelTask(loader);
    }

    @Override
    protected void load(boolean quickLoad) {
        // Each load replaces loader, so cancelLoad and stopUpdates cancel only the latest task.
        loader = new UpdatesLoadTask(quickLoad);
        loader.start();
    }

    /**
     * Irreversible: stopped stays true, so later loads finish without opening a socket and
     * reconnect returns at once.
     */
    public void stopUpdates() {
        stopped = true;
        UiHelper.cancelTask(loader);
        closeSocketQuietly();
    }

    /**
     * Fetches one page per task; the constructor marks the listing as loading as soon as the task
     * is created, before start.
     */
    private class UpdatesLoadTask extends RetryableAsyncTask<Void, List<LiveUpdate>> {
        private final boolean quickLoad;

        public UpdatesLoadTask(boolean quickLoad) {
            this.quickLoad = quickLoad;
            LiveUpdatesPresenter.this.startLoading(quickLoad);
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            LiveUpdatesPresenter.this.onError(null, errorType);
            LiveUpdatesPresenter.this.finishLoading(true);
        }

        @Override
        public RetryableAsyncTask<Void, List<LiveUpdate>> startOn(Executor executor) {
            // Closing the socket before every start keeps stream messages from changing items
            // while a page is merged; onPostExecute opens a new socket afterwards.
            closeSocketQuietly();
            connected = false;
            return super.startOn(executor);
        }

        @Override
        protected List<LiveUpdate> doInBackground(Void... voids) {
            try {
                List<LiveUpdate> updates = new ArrayList<>();
                // A quick load, or the first load after clearState, refetches the thread and
                // restarts paging from the first page.
                if (quickLoad || updateStream == null) {
                    exhausted = false;
                    thread = new LiveThreadManager(redditClient).get(threadId);
                    updateStream = new LiveThreadPaginator(redditClient, threadId);
                    SubmissionFilter.updateHideState(updateStream, false);
                }
                // Covers a paginator that already exists while the thread was never fetched.
                if(thread == null){
                    thread = new LiveThreadManager(redditClient).get(threadId);
                }

                // Exhaustion is set in three cases: no page left before fetching, an empty page,
                // or no page left after this one.
                if (!updateStream.hasNext()) {
                    exhausted = true;
                    return updates;
                }
                updates.addAll(updateStream.next());
                if(updates.isEmpty()){
                    exhausted = true;
                }
                if (!updateStream.hasNext()) {
                    exhausted = true;
                }
                return updates;
            } catch (Exception e) {
                // Stores the classified error for onPostExecute, which treats the null return as
                // the failure signal.
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<LiveUpdate> updates) {
            super.onPostExecute(updates);
            // A failed load returns here without starting a socket.
            if (updates == null) {
                onError(null, errorType);
                return;
            }

            List<LiveUpdateItem> updateItems = new ArrayList<>();
            for (LiveUpdate update : updates) {
                updateItems.add(new LiveUpdateItem(update));
            }

            if (!updateItems.isEmpty()) {
                // A quick load or a missing list replaces the list and resets the view; otherwise
                // the page goes after the current items. Example: with ids a, b, c listed and a
                // page of c, d, startIndex is 3, removeAll drops c by id, d is appended and the
                // notification receives 3 and 1.
                final int startIndex = (items == null || quickLoad) ? 0 : items.size();
                if (startIndex == 0) {
                    items = new ArrayList<>();
                    items.addAll(updateItems);
                    notifyReset();
                } else {
                    updateItems.removeAll(items);
                    items.addAll(updateItems);
                    LiveUpdatesPresenter.this.notifyItemMoved(startIndex, updateItems.size());
                }

            } else if (!exhausted) {
                // An empty page while more pages remain is reported as an error with no exception.
                LiveUpdatesPresenter.this.onError(null, ErrorClassifier.ErrorType.NO_EXCEPTION);
            }

            LiveUpdatesPresenter.this.finishLoading(true);
            // A socket is started after every successful load, even an empty one, unless
            // stopUpdates has run.
            if(!stopped){
                StreamConnectTask streamConnectTask = new StreamConnectTask();
                streamConnectTask.executeOnExecutor(LiveUpdatesPresenter.executor);
            }

        }
    }

    /**
     * Checks run in order: stopped does nothing; a refused connection, missing thread, thread.isLive()
     * not true or blank thread.getWebsocketUrl() reload the listing; otherwise only the socket is reopened.
     */
    public void reconnect() {
        if(stopped){
            return;
        }
        if (connectionRefused) {
            connectionRefused = false;
            reload(true);
            return;
        }
        if (thread == null) {
            reload(true);
            return;
        }
        if(!BooleanUtils.isTrue(thread.isLive()) || StringUtils.isBlank(thread.getWebsocketUrl())){
            reload(true);
            return;
        }
        // Goes through the same shared executor as load-triggered connects, so it queues behind
        // any pending attempt.
        StreamConnectTask streamConnectTask = new StreamConnectTask();
        streamConnectTask.executeOnExecutor(executor);

    }

    /**
     * Opens the thread's websocket and installs the listener that applies stream messages;
     * connect() blocks in doInBackground on the shared executor thread.
     */
    private class StreamConnectTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // An already open socket only re-posts the connected event, so a repeated request
            // opens no second socket.
            if(connected && webSocket != null && webSocket.getState() == WebSocketState.OPEN){
                EventBus.getDefault().postSticky(new StreamStateEvent(LiveUpdatesPresenter.this, true));
                return null;
            }
            // Only an explicit false skips connecting; a null isLive() still goes on to the
            // websocket URL.
            if (BooleanUtils.isFalse(thread.isLive())) {
                return null;
            }
            try {
                WebSocketFactory factory = new WebSocketFactory();
                webSocket = factory.createSocket(thread.getWebsocketUrl());
                webSocket.addListener(new WebSocketAdapter() {
                    @Override
                    public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {

                    }

                    @Override
                    public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onTextMessage(WebSocket websocket, String text) throws Exception {
                        // Message types are tested in the order update, embeds_ready, delete, and
                        // the first match wins; other messages are ignored.
                        if (updatePattern.matcher(text).find()) {
                            final LiveUpdateItem item = LiveUpdateItem.parseUpdate(text);
                            if (item != null) {
                                // The parsed item is handed to the main thread, the only place
                                // items is changed.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // New updates go to index 0, the top of the list; the user
                                        // is then either scrolled there through the sticky
                                        // DefinitionHolder event or shown a toast, depending on
                                        // the scrollToNewLiveUpdate setting.
                                        addItem(0, item);
                                        if(AppSettings.scrollToNewLiveUpdate){
                                            EventBus.getDefault().postSticky(new DefinitionHolder(LiveUpdatesPresenter.this));
                                        } else {
                                            UiHelper.showShortToastRes(R.string.new_live_update_added, 5);
                                        }
                                    }
                                });
                            }
                        } else if (embedsReadyPattern.matcher(text).find()) {
                            final String id = LiveUpdateItem.parseUpdatedId(text);
                            // A blank id means the message did not parse, and such messages are
                            // dropped.
                            if (!StringUtils.isBlank(id) && items != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LiveUpdateItem currItem = null;
                                        // Linear search by id; the first match gets the new embeds
                                        // in place, and its index is re-notified so the row
                                        // rebinds.
                                        for (LiveUpdateItem item : items) {
                                            if (item != null && StringUtils.equals(item.getId(), id)) {
                                                currItem = item;
                                                break;
                                            }
                                        }
                                        if (currItem != null) {
                                            int index = items.indexOf(currItem);
                                            currItem.updateEmbeds(text);
                                            notifyUpdated(index, InstanceHolder.getInstance());
                                        }
                                    }
                                });

                            }
                        } else if (deletePattern.matcher(text).find()) {
                            final String id = LiveUpdateItem.parseDeletedId(text);
                            if (!StringUtils.isBlank(id)) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // clearState can set items to null before this runnable
                                        // runs, so the check is made here on the main thread.
                                        if (items == null) {
                                            return;
                                        }
                                        LiveUpdateItem currItem = null;
                                        for (LiveUpdateItem item : items) {
                                            if (item != null && StringUtils.equals(item.getId(), id)) {
                                                currItem = item;
                                                break;
                                            }
                                        }
                                        if (currItem != null) {
                                            // The index is taken before removal, so the
                                            // notification names the row's old position.
                                            int index = items.indexOf(currItem);
                                            items.remove(currItem);
                                            notifyItemRemoved(index);
                                        }
                                    }
                                });

                            }
                        }

                    }

                    @Override
                    public void onThreadStopping(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

                    }

                    @Override
                    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                        // Closes made through closeSocketQuietly remove the listener first and so
                        // never reach this callback.
                        disconnectSocket();
                    }

                    @Override
                    public void onThreadCreated(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

                    }

                    @Override
                    public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> continuationFrames) throws Exception {

                    }

                    @Override
                    public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {

                    }

                    @Override
                    public void onTextMessage(WebSocket websocket, byte[] data) throws Exception {

                    }

                    @Override
                    public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {

                    }

                    @Override
                    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {

                    }

                    @Override
                    public void onConnectError(WebSocket websocket, WebSocketException cause) throws Exception {

                    }

                    @Override
                    public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {

                    }

                    @Override
                    public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {

                    }

                    @Override
                    public void onBinaryFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onCloseFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                        // Sticky, so subscribers that register later still receive the current
                        // connected state.
                        EventBus.getDefault().postSticky(new StreamStateEvent(LiveUpdatesPresenter.this, true));
                    }

                    @Override
                    public void onContinuationFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onSendingHandshake(WebSocket websocket, String name, List<String[]> values) throws Exception {

                    }

                    @Override
                    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onTextFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception {

                    }

                    @Override
                    public void onThreadStarted(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

                    }
                });

                webSocket.connect();
                // Set only when connect() returned without throwing.
                connected = true;
            } catch (Exception e) {
                // The whole stack trace text, including "Caused by" entries, is searched
                // case-insensitively, so a refused connection is detected even when wrapped in
                // another exception.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String errorString = sw.toString().replace(";", ",");
                if(StringUtils.containsIgnoreCase(errorString, "connection refused")){
                    connectionRefused = true;
                }
                // Every failed attempt is announced as disconnected; reconnect later decides, from
                // connectionRefused, whether to reload or only reconnect.
                disconnectSocket();
            }
            return null;
        }
    }

    public LiveThread getLiveThread() {
        return thread;
    }
}
