/*
 * Fetches one article in the background and shows its title and sanitized HTML body, with a
 * pull-to-refresh spinner and an error view that offers a retry. onCreate reads the url and two
 * flags from the arguments. onCreateView binds the views and calls loadIfNeeded, and onShown calls
 * it again when loading was deferred until the page is shown. Every load goes through
 * fetchArticle, which starts an ArticleLoadTask: its onPreExecute shows the loading state and its
 * onPostExecute shows either the content or an error. The last successful title and body stay in
 * fields so onShownChanged can rebind them, and when embedded the fragment takes touch events from
 * the bus only between onResume and onPause.
 */
package app.photoviewer;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.VisibleFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.VerticalViewPager;

import app.holder.TouchEventHolder;
import app.settings.AppSettings;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import loading.ErrorViewBuilder;
import media.MediaSession;
import app.util5.EventBusHelper;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import app.net.HttpConnection;
import app.article.ArticleFetcher;
import app.article.FetchResult;

import java.net.URL;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.CustomViews.MaxWidthSwipeRefreshLayout;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the article at url, fetched in the background. It can be embedded in a page, and it can
 * wait to load until isShownPage() holds.
 */
public class ReaderFragment extends VisibleFragment {

    /**
     * Null when there were no arguments, and "" when the bundle lacks the url key. The task turns
     * a null url into "", its URL constructor then throws, and the error view is shown.
     */
    private String url;

    TextView titleView;
    HtmlDispaly contentView;
    FrameLayout errorContainer;
    MaxWidthSwipeRefreshLayout refreshLayout;
    View articleContainer;
    NestedScrollView scrollView;
    /**
     * Last successfully loaded body and title, written only by onPostExecute. onShownChanged
     * rebinds them; blank values leave the title hidden and the body empty.
     */
    private String bodyHtml;
    private String title;
    /**
     * Keeps the first load from starting twice. onCreateView clears it so that a recreated view
     * loads again.
     */
    private boolean loadStarted;
    /**
     * The current or most recent task. fetchArticle cancels and replaces it on a forced reload.
     */
    ArticleLoadTask loadTask;

    /**
     * Once set, nothing here clears it, so only the first forwarded touch event is replayed for
     * this instance.
     */
    private boolean touchIntercepted = false;

    /**
     * when embedded, pull-to-refresh is off and the action bar is left alone
     */
    private boolean embedInPage;

    /**
     * When true, loading waits until isShownPage() holds; onShown() tries again.
     */
    private boolean embedLinkOnly;

    /**
     * The casts assume that fragment_reader declares these ids with these view types.
     */
    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.title_reader_fragment);
        contentView = (HtmlDispaly) v.findViewById(R.id.content_reader_fragment);
        errorContainer = (FrameLayout) v.findViewById(R.id.frame_layout);
        articleContainer = v.findViewById(R.id.article_container);
        refreshLayout = (MaxWidthSwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        scrollView = (NestedScrollView) v.findViewById(R.id.nested_scrollview_reader_fragment);
    }

    private void applyRefreshStyle() {
        DialogUtils2.styleSwipeRefresh(refreshLayout);
    }

    /**
     * With no arguments the fields keep their defaults: url null and both flags false. The keys
     * must match the ones newInstance writes.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        this.url = args.getString("EXTRA_URL", "");
        this.embedLinkOnly = args.getBoolean("ELOV", false);
        this.embedInPage = args.getBoolean("EIP", false);
    }

    private void setupViews() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchArticle(true);
            }
        });
        // On tablets the refresh layout's width is capped at the smaller screen dimension.
        if (DisplayUtils.isTablet()) {
            refreshLayout.setMaxWidth(DisplayUtils.getSmallerScreenDimension());
        }
        Typeface typeface = app.theme.FontPrefs.getInstance().getTitleTypeface().getTypeface();
        titleView.setTypeface(typeface);
        // Embedded in a page, pull-to-refresh is turned off, the scroll view stops nested
        // scrolling and its background is removed.
        if (embedInPage) {
            refreshLayout.setEnabled(false);
            scrollView.setNestedScrollingEnabled(false);
            scrollView.setBackground(null);

            // If the container's layout params are not FrameLayout.LayoutParams, the cast throws,
            // the exception is swallowed and the gravity stays as inflated.
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) articleContainer.getLayoutParams();
                lp.gravity = Gravity.CENTER;
                articleContainer.setLayoutParams(lp);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Posting runs the change through the refresh layout's message queue. onPostExecute calls this
     * after both success and error.
     */
    private void stopRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The order of checks matters: loadStarted is set only after the deferral test passes, so a
     * deferred load stays pending until onShown calls this again while isShownPage() holds.
     */
    private void loadIfNeeded() {
        if (loadStarted) {
            return;
        }
        if (embedLinkOnly && !isShownPage()) {
            return;
        }
        loadStarted = true;
        fetchArticle(true);
    }

    /**
     * The keys written here must match readArguments; onlyForSelectedView becomes the
     * deferred-load flag.
     */
    public static ReaderFragment newInstance(boolean embedInPage, String url,
                                             boolean onlyForSelectedView) {
        ReaderFragment f = new ReaderFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_URL", url);
        args.putBoolean("EIP", embedInPage);
        args.putBoolean("ELOV", onlyForSelectedView);
        f.setArguments(args);
        return f;
    }

    /**
     * contentView is reset before each bind, so an earlier body does not remain when the new body
     * is blank.
     */
    private void bindContent(String title, String bodyHtml) {
        if (org.apache.commons.lang3.StringUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        contentView.reset();
        if (!org.apache.commons.lang3.StringUtils.isBlank(bodyHtml)) {
            contentView.setTextHtml(bodyHtml, HtmlDispaly.CommentType.Comment_Type_Normal);
        }
    }

    /**
     * Any previous error view is removed before the article is shown, leaving only the article
     * container visible.
     */
    private void showContent(String title, String bodyHtml) {
        errorContainer.removeAllViews();
        errorContainer.setVisibility(View.GONE);
        articleContainer.setVisibility(View.VISIBLE);
        bindContent(title, bodyHtml);
    }

    /**
     * The error view is rebuilt on each failure from the classified error type, and its retry
     * button forces a new load.
     */
    private void showError(ErrorClassifier.ErrorType error) {
        articleContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        errorContainer.removeAllViews();
        View v = ErrorViewBuilder.createForError(error, errorContainer.getContext(),
                errorContainer, false, null);
        Button btn = (Button) v.findViewById(R.id.retryButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchArticle(true);
            }
        });
        errorContainer.addView(v);
    }

    /**
     * The first event is replayed into the scroll view through VerticalViewPager. onEvent then
     * dispatches every event, including that first one, to the scroll view directly.
     */
    private void interceptTouch(MotionEvent event) {
        if (touchIntercepted) {
            return;
        }
        touchIntercepted = true;
        VerticalViewPager.replayTouchEvent(scrollView, event);
    }
    
    @Override
    public boolean hasNsfwContent() {
        return true;
    }
    
    /**
     * With forceReload, the running task is cancelled and dropped, so the running check below
     * fails and a new task starts. Without it, a running task is kept and only the loading state
     * is shown. Every caller in this class passes true.
     */
    private void fetchArticle(boolean forceReload) {
        if (forceReload) {
            DialogUtils.cancelTask(loadTask);
            loadTask = null;
        }
        if (DialogUtils.isRunning(loadTask)) {
            showLoadingState();
            return;
        }
        loadTask = new ArticleLoadTask(url);
        DialogUtils.execute(loadTask);
    }

    /**
     * Both containers are hidden so that only the spinner shows while a task runs; onPreExecute
     * calls this as well.
     */
    private void showLoadingState() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        errorContainer.setVisibility(View.GONE);
        articleContainer.setVisibility(View.GONE);
    }

    /**
     * loadIfNeeded here covers the deferred case, where the view was created before the page was
     * shown.
     */
    @Override
    protected void onShown() {
        super.onShown();
        loadIfNeeded();
        updateActionBarTitle();
    }

    @Override
    protected String screenName() {
        return "rf";
    }

    /**
     * Skipped when embedded, so the host's action bar is left alone. Otherwise the url, wrapped in
     * two nested small tags, becomes the title and the subtitle is cleared.
     */
    private void updateActionBarTitle() {
        if (embedInPage) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null || !((activity instanceof AppCompatActivity))) {
            return;
        }
        AppCompatActivity actAct = (AppCompatActivity) activity;
        if (actAct.getSupportActionBar() == null) {
            return;
        }
        String subredditTitle = "<small><small>" + url + "</small></small>";
        actAct.getSupportActionBar().setTitle(Html.fromHtml(subredditTitle));
        actAct.getSupportActionBar().setSubtitle(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reader, container, false);
        bindViews(v);
        applyRefreshStyle();
        setupViews();
        // Reset before loadIfNeeded so that each new view starts its own load, subject to the
        // deferral flag.
        loadStarted = false;
        loadIfNeeded();
        return v;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TouchEventHolder event) {
        MotionEvent motionEvent = event.getEvent();
        interceptTouch(motionEvent);
        if (scrollView != null) {
            scrollView.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public void onShownChanged(boolean visible) {
        // Rebinds the stored title and body. Before the first successful load both are null, so
        // the title is hidden and the body is left empty.
        super.onShownChanged(visible);
        bindContent(title, bodyHtml);
    }

    @Override
    public void onPause() {
        // Unregisters from the bus and pauses media before super.onPause, mirroring onResume,
        // which resumes and registers after super.onResume.
        if (embedInPage) {
            EventBusHelper.unregisterSafely(this);
            MediaSession.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (embedInPage) {
            MediaSession.resume();
            EventBusHelper.registerSafely(this);
        }
    }

    /**
     * One fetch: onPreExecute shows the loading state on the main thread, doInBackground downloads
     * and cleans the HTML, and onPostExecute shows the content or the error.
     */
    private class ArticleLoadTask extends AsyncTask<Void, Void, Void> {

        String url;
        /**
         * Null on success. Any Throwable in doInBackground is classified into this field, and the
         * result fields stay null.
         */
        ErrorClassifier.ErrorType error;
        String resultBody;
        String resultTitle;

        public ArticleLoadTask(String url) {
            this.url = url;
        }

        /**
         * Runs off the main thread; the result is kept on the task until onPostExecute copies it
         * to the bodyHtml and title fields, and the outcome goes to error.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String bodyHtml;
                String title;
                // u swaps one fixed host for its mobile host. It drives the first connection, made
                // with 8000 as HttpConnection's second argument, and the host check below; the
                // fallback fetcher gets the original url instead.
                String u = this.url == null ? "" : this.url;
                u = u.replace("www.nytimes.com", "mobile.nytimes.com");
                HttpConnection conn = new HttpConnection(new URL(u), 8000);
                conn.connect();
                bodyHtml = conn.readContent();
                title = null;

                // A null body renders as an empty span of length 0, which is under 500, so it
                // always takes the fallback.
                Spanned span = bodyHtml == null ? new SpannableString("") : Html.fromHtml(bodyHtml);
                // Falls back to ArticleFetcher when the rendered text is under 500 characters or a
                // StringUtils check on the body or url matches.
                if (span.length() < 500 || org.apache.commons.lang3.StringUtils.containsAny(bodyHtml, "readability was unable to parse this page for content",
                        "disable your ad blocker", "you are using an ad blocker") || org.apache.commons.lang3.StringUtils.containsIgnoreCase(u, "twitter.com")) {
                    // For example, a page that renders to 300 characters is fetched again here.
                    // Only this path sets a title, so a page kept from the first connection shows
                    // no title.
                    FetchResult result = new ArticleFetcher().fetch(url, 5000, true);
                    bodyHtml = result.getBody();
                    title = result.getTitle();
                }
                // Jsoup.clean with the relaxed Safelist keeps only the tags and attributes that
                // list allows.
                bodyHtml = Jsoup.clean(bodyHtml, Safelist.relaxed());
                // Drops any text before the first tag: "junk<p>hi</p>" becomes "<p>hi</p>". A body
                // with no '<' does not match and stays unchanged.
                bodyHtml = bodyHtml.replaceFirst("^[^<]*<", "<");
                resultBody = bodyHtml;
                resultTitle = title;

            } catch (Throwable e) {
                error = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, and the spinner is stopped whatever
            // the outcome.
            super.onPostExecute(result);
            stopRefreshing();
            if (error != null) {
                showError(error);
            } else {
                // The results are copied into the fragment fields first, so showContent and later
                // onShownChanged rebinds use the same values.
                ReaderFragment.this.bodyHtml = resultBody;
                ReaderFragment.this.title = resultTitle;
                showContent(title, bodyHtml);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingState();
        }
    }
}
